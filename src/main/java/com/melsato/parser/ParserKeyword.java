package com.melsato.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contains the methods for storing, accessing and
 * manipulating the keyword keyword type.  This Keyword
 * itself does not allow for grouping of a set of arguments
 * together.
 *
 */
public class ParserKeyword implements Cloneable
{

    // The keyword name.
    private final String keywordName;

    // The lineNumber and File for error
    // tracking.
    private final int lineNumber;
    private final File parseFile;
    
    // The list of arguments for this
    // keyword.
    private int argIndex;
    /**
     * List order is argument order. argIndex is a single shared cursor used by getFirstArgument,
     * getNextArgument and equals.
     */
    private final List<ParserArgument> args;

    
    /**
     * Default constuctor for creating a keyword with no arguments
     * @param keywordName the name of this keyword: i.e. POSITION
     */
    public ParserKeyword(String keywordName)
    {
        this.keywordName = keywordName;
        this.lineNumber = 0;
        // Keywords built with only a name have no parse file, so getParseFile() returns null for
        // them.
        this.parseFile = null;
        this.args = new ArrayList<ParserArgument>(10);
    }

    
    /**
     * Constructor for creating a keyword with no arguments
     * @param keywordName the name of this keyword: i.e. POSITION
     * @param lineNumber the line number this keyword was defined on for error tracking
     * @param parseFile the parse file where this keyword was defined for error tracking
     */
    public ParserKeyword(String keywordName, int lineNumber, File parseFile)
    {
        this.keywordName = keywordName;
        this.lineNumber = lineNumber;
        this.parseFile = parseFile;
        this.args = new ArrayList<ParserArgument>(10);
    }


    
    /**
     * Override of the Object.clone() method.  Creates a deep copy of this class.
     * @return a deep copy of this class and its subclasses
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The result is discarded and the copy is built by hand below.
        super.clone();   // Object's clone method
        // The copy has line number 0 and a null parse file. Only the name and the cloned arguments
        // carry over.
        ParserKeyword clone = new ParserKeyword(keywordName);
        for(ParserArgument arg : args)
        {
            clone.addArgument((ParserArgument) arg.clone());
        }
        return(clone);
    }


    /**
     * Equality compares the name and the arguments, position by position. Line number and parse
     * file are ignored. The argument cursors of both keywords are moved by the comparison.
     */
    @Override
    public boolean equals(Object rhs)
    {
        if((rhs == null) || (!(rhs instanceof ParserKeyword)))
        {
            return(false);
        }

        if(rhs == this)
        {
            return(true);
        }

        ParserKeyword rhsKey = (ParserKeyword) rhs;
        if(!(keywordName.equals(rhsKey.keywordName)))
        {
            return(false);
        }

        // Equal counts keep rhsCurr non-null for as long as lhsCurr is.
        if(getArgumentCnt() != rhsKey.getArgumentCnt())
        {
            return(false);
        }

        ParserArgument lhsCurr = getFirstArgument();
        ParserArgument rhsCurr = rhsKey.getFirstArgument();
        while(lhsCurr != null)
        {
            if(!lhsCurr.equals(rhsCurr))
            {
                return(false);
            }
            lhsCurr = getNextArgument();
            rhsCurr = rhsKey.getNextArgument();
        }
        return(true);
    }
    
    
    /**
     * Adds an argument to the end of this keyword's list of arguments.  The agument
     * can have other sub arguments, although it is reccommened not to do so.
     * @param argument the new argument to add
     */
    public void addArgument(ParserArgument argument)
    {
        // Does not move argIndex. An argument appended during an iteration is still returned by a
        // later getNextArgument.
        args.add(argument);
    }
    
    
    /**
     * Sets this keyword to the given arguments, deleting all previous arguments.
     * This method copies the contents of the passed in set to an internal container,
     * but it does not copy the elements contained by that container.
     * @param arguments the collection of arguments to set this keyword to.
     */
    public void setArguments(Collection<ParserArgument> arguments)
    {
        // The list is cleared before addAll. A null collection therefore leaves the keyword with
        // no arguments and then throws NullPointerException. argIndex is not reset.
        args.clear();
        args.addAll(arguments);
    }
    
    
    /**
     * Dumps the contents of this keyword and all the arguments
     * contained in this this keyword (and any of the sub arguments)
     * to a string.
     * @param indent the indention level: 0 indents no extra layers, larger
     *      positive numbers indent by that many extra layers of four spaces.
     * @return the dump String
     */
    public String parserKeywordDump(int indent)
    {
        // Arguments are separated by ", " here, unlike the "," used by ParserGroup.write.
        StringBuilder dump = new StringBuilder(200);  // String buffer

        // Loop through the individual keyword arguments
        // and output them to the dump String
        for(int i = 0; i<indent; i++)
        {
            dump.append("    ");
        }
        dump.append(keywordName).append(" = ");
        indent++;
        for(int i = 0; i<args.size(); i++)
        {
            ParserArgument arg = args.get(i);
            dump.append(arg.parserArgDump(indent));
            if((i+1)<args.size())
            {
                dump.append(", ");
            }
        }
        dump.append(';');
        return(dump.toString());
    }


    /**
     * @return the keywordName
     */
    public String getKeywordName()
    {
        return keywordName;
    }


    /**
     * Returns the first argument in the list.
     * @return the first argument in the list.
     */
    public ParserArgument getFirstArgument()
    {
        // Get the first argument if it exists...otherwise
        // return null.
        ParserArgument argument;  // Return value
        // argIndex is left at 1 after returning the first argument, so getNextArgument() returns
        // the second.
        argIndex = 0;
        if(argIndex < args.size())
        {
            argument = args.get(argIndex);
            argIndex++;
        }
        else
        {
            argument = null;
        }
        return(argument);
    }


    /**
     * Returns the next argument in the list, continuing from the previous call to
     * getFirstArgument or getNextArgument.  The iterator is not reset when the end
     * of the list is reached.
     * The caller shuold only call this method after success of getFirstArgument.
     * @return the next argument in the list, or null if nothing else exists.
     */

    public ParserArgument getNextArgument()
    {
        // Unlike the ParserGroup iterators, this does not wrap. Once past the end it keeps
        // returning null until getFirstArgument is called.
        ParserArgument argument;

        // Get the next argument if it exists...otherwise
        // return null.
        if(argIndex < args.size())
        {
            argument = args.get(argIndex);
            argIndex++;
        }
        else
        {
            argument = null;
        }
        return(argument);
    }


    /**
     * Returns the argument specified by argumentIndex.  Use this for non iterator type lookups.
     * @param argumentIndex the index into the argument vector
     * @return the ParserArgument contained by args[argumentIndex]
     * @exception ParserFileException if argumentIndex is above the
     *  upper limit of the vector.
     */
    public ParserArgument getArgument(int argumentIndex) throws ParserFileException
    {
        // Only the upper bound is checked. A negative index reaches ArrayList.get and throws
        // IndexOutOfBoundsException instead of ParserFileException. This method neither uses nor
        // moves argIndex.
        ParserArgument argument;

        // The index is within the bounds of the vector ship out.
        if(argumentIndex < args.size())
        {
            argument = args.get(argumentIndex);
        }

        // Index is out of range for this vector, ship and exception
        else
        {
            throw new ParserFileException(
                    2,
                    "There is no argument: " + argumentIndex + " after keyword: " + keywordName,
                    parseFile,
                    lineNumber,
                    "",
                    "",
                    keywordName);

        }
        return(argument);
    }




    /**
     * Gets the list containing all arguments. Does not create a copy, so it is discouraged that the
     * caller keep this not const reference.
     * @return the container containing all arguments.
     */
    public List<ParserArgument> getArguments()
    {
        // The live list is returned. Adding to it or removing from it changes this keyword
        // directly.
        return(args);
    }
    
    
    /**
     * Retrieves the argument at the given index if it exists (throws an exception
     * if it does not) and returns this argument a String.
     * @param argumentIndex the argument index to get: index 0 is always the first
     *  argument, etc.
     * @return the argument as a String
     * @exception ParserFileException if there is no such argument defined for the keyword.
     */
    public String getArgumentString(int argumentIndex) throws ParserFileException
    {
        ParserArgument argument  = getArgument(argumentIndex);
        return(argument.getArgumentString());
    }

    
    /**
     * Retrieves the argument at the given index if it exists (throws an exception
     * if it does not) and returns this argument an int.
     * @param argumentIndex the argument index to get: index 0 is always the first
     *  argument, etc.
     * @return the argument as a int
     * @exception ParserFileException if there is no such argument defined for the keyword.
     */
    public int getArgumentInt(int argumentIndex) throws ParserFileException
    {
        ParserArgument argument  = getArgument(argumentIndex);
        return(argument.getArgumentInt());
    }

    
    /**
     * Retrieves the argument at the given index if it exists (throws an exception
     * if it does not) and returns this argument an double.
     * @param argumentIndex the argument index to get: index 0 is always the first
     *  argument, etc.
     * @return the argument as a double
     * @exception ParserFileException if there is no such argument defined for the keyword.
     */
    public double getArgumentDouble(int argumentIndex) throws ParserFileException
    {
        ParserArgument argument  = getArgument(argumentIndex);
        return(argument.getArgumentDouble());
    }
    
    
    /**
     * Retrieves the argument at the given index if it exists (throws an exception
     * if it does not) and returns this argument an float.
     * @param argumentIndex the argument index to get: index 0 is always the first
     *  argument, etc.
     * @return the argument as a float
     * @exception ParserFileException if there is no such argument defined for the keyword.
     */
    public float getArgumentFloat(int argumentIndex) throws ParserFileException
    {
        ParserArgument argument  = getArgument(argumentIndex);
        return(argument.getArgumentFloat());
    }

    
    /**
     * Retrieves the argument at the given index if it exists (throws an exception
     * if it does not) and returns this argument an boolean.
     * @param argumentIndex the argument index to get: index 0 is always the first
     *  argument, etc.
     * @return the argument as a boolean
     * @exception ParserFileException if there is no such argument defined for the keyword.
     */
    public boolean getArgumentBoolean(int argumentIndex) throws ParserFileException
    {
        ParserArgument argument  = getArgument(argumentIndex);
        return(argument.getArgumentBoolean());
    }


    /**
     * Returns the number of arguments defined for this keyword.
     * @return the number of arguments defined for this keyword.
     */
    public int getArgumentCnt()
    {
        return(args.size());
    }


    /**
     * @return the parseFile
     */
    public File getParseFile()
    {
        return parseFile;
    }


    /**
     * @return the lineNumber
     */
    public int getLineNumber()
    {
        return lineNumber;
    }
}
