package com.melsato.parser;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Contains the methods for storing, accessing and manipulating group classes,
 * such as adding keywords and subgroups, searching for keywords and subgroups
 * (and any ParserKeyword methods as well) and writing the file out via a Writer.
 * This group class might be used for getting an entire structure, then writing
 * this entire structure out after any number of updates.
 *
 */
public class ParserGroup implements Cloneable
{

    /** Class constants**/
    private static final String OPEN_BRACE    = "{";
    private static final String CLOSE_BRACE   = "}";
    private static final String OPEN_PAREN    = "(";
    private static final String CLOSE_PAREN   = ")";
    private static final String TAB           = "\t";
    private static final String QUOTE         = "\"";
    private static final String ASSIGN        = " = ";
    private static final String ARG_SEPARATOR = ",";
    private static final String KEYWORD_END   = ";";
    /**
     * Read from the line.separator property once, at class load. Files written by write()
     * therefore use the host platform's line ending: "\r\n" on Windows and "\n" on Unix-like
     * systems.
     */
    private static final String NEWLINE       = getLineSeparator();

    // The group name: i.e. "BEGIN_PREVIEW"
    private final String groupName;

    // The list of keywords that belong to this group
    private final List<ParserKeyword> keywords;

    // The list of subgroups that belong to this group
    private final List<ParserGroup> subGroups;

    // The current index for the subGroups list used for the iterator.
    // These are incremented in the get*SubGroup() methods.
    private int subGroupIndex;

    // The current index for the keywords list used for the iterator.
    // These are incremented in the get*Keyword() methods.
    private int keywordIndex;

    // The line number in the parse file for error tracking
    private final int lineNumber;

    // The parse file for error tracking
    private final File parseFile;


    /**
     * Constructor with no line number or parse file information
     * @param groupName the name of this group; i.e. "BEGIN_PREVIEW"
     */
    public ParserGroup(String groupName)
    {
        this.groupName = groupName;
        // Both vectors start with no capacity and grow five slots at a time. Keyword and subgroup
        // order is insertion order, and every lookup, dump and write follows it.
        this.keywords  = new Vector<ParserKeyword>(0, 5);
        this.subGroups = new Vector<ParserGroup>(0, 5);
        this.lineNumber = 0;  // Used for error tracking
        // A non-null File is stored here. getParseFile() on a group built this way does not return
        // null, unlike a ParserKeyword built with only a name.
        this.parseFile = new File(""); // Used for error tracking
    }


    /**
     * Constructor with line number and parse file information
     * @param groupName the name of this group; i.e. "BEGIN_PREVIEW"
     * @param lineNumber the line number where this group was declared in the parse file for error tracking
     * @param parseFile the parse file that this group was loaded from for error tracking
     */
    public ParserGroup(String groupName, int lineNumber, File parseFile)
    {
        this.groupName = groupName;
        this.keywords  = new Vector<ParserKeyword>(0,5);
        this.subGroups = new Vector<ParserGroup>(0,5);
        this.lineNumber = lineNumber;
        this.parseFile = parseFile;
    }


    /**
     * Override of the Object.clone() method.  Creates a deep copy of this class.
     * @return a deep copy of this class and its subclasses
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The result of Object.clone() is discarded and the copy is assembled by hand below.
        // Because Cloneable is implemented, this call does not throw.
        super.clone();
        // The one-argument constructor is used. The copy therefore has line number 0 and no parse
        // file of its own, and its iterator positions start at the beginning.
        ParserGroup clone = new ParserGroup(groupName);
        for(ParserGroup subGroup : subGroups)
        {
            // Subgroups and keywords are cloned recursively and keep their order. Edits to the
            // copy never reach this tree.
            clone.addSubGroup((ParserGroup) subGroup.clone());
        }
        
        for(ParserKeyword keyword : keywords)
        {
            clone.addKeyword((ParserKeyword) keyword.clone());
        }
        return(clone);
    }

    
    /**
     * Checks to see if the keywords contained in this ParserGroup are equal to
     * the keywords contained in the rhs ParserGroup.
     * @param rhs the ParserGroup to be compared to
     * @return true if the keywords contained in both groups are identical,
     *      false otherwise.
     */
    public boolean isKeywordsEqual(ParserGroup rhs)
    {
        // Equal counts mean rhs still has a keyword whenever lhs does, so rhsCurr cannot be null
        // inside the loop. Two groups with no keywords compare equal.
        if(getKeywordCount() != rhs.getKeywordCount())
        {
            return(false);
        }

        // The comparison runs through both groups' keyword iterators, so any iteration in progress
        // on either group is restarted. Both cursors are back at 0 when the loop completes. Group
        // names, line numbers and subgroups are not compared.
        // A group shares one cursor with itself, so it is matched against itself directly.
        if(rhs == this)
        {
            keywordIndex = 0;
            return(true);
        }
        ParserKeyword lhsCurr = getFirstKeyword();
        ParserKeyword rhsCurr = rhs.getFirstKeyword();
        while(lhsCurr != null)
        {
            // Keywords must match pairwise in the same position. The same keywords in a different
            // order are unequal.
            if(!lhsCurr.equals(rhsCurr))
            {
                return(false);
            }
            lhsCurr = getNextKeyword();
            rhsCurr = rhs.getNextKeyword();
        }
        return(true);
    }

    
    /**
     * Adds a keyword to this group's vector of keywords.  Do not use this
     * method while using getFirstkeyword, getNextKeyword, etc.  This method
     * does not update the keywordIndex.
     * @param newKeyword the new keyword to add
     */
    public void addKeyword(ParserKeyword newKeyword)
    {
        keywords.add(newKeyword);
    }
    
    
    /**
     * Adds a new sub-group to this group level.  Do not use this
     * method while traversing the tree via getFirstSubGroup, getNextSubGroup,
     * etc.  This method does not update the subGroupIndex member variable.
     * @param newSubGroup the new subgroup to add.
     */
    public void addSubGroup(ParserGroup newSubGroup)
    {
        subGroups.add(newSubGroup);
    }

    
    /**
     * Dumps the keywords and subgroups contained in this group to a string,
     * indenting the output by the indent variable.
     * @param indent the indention level: 0 indents no extra layers, larger
     *      positive numbers indent by that many extra layers of four spaces.
     * @return the dump String
     */
    public String parserGroupDump(int indent)
    {
        StringBuilder dump = new StringBuilder(200);
        // Every group dump starts on a new line. Keywords and subgroups are dumped one level
        // deeper than this group.
        dump.append('\n');

        // Dump the group header
        for(int i = 0; i<indent; i++)
        {
            dump.append("    ");
        }
        dump.append(groupName);
        for(int i = 0; i<indent; i++)
        {
            dump.append("    ");
        }
        dump.append('{');  // Open group

        // Iterate through the keywords and keyword arguments and output their
        // contents to the dump String.
        for(ParserKeyword keyword : keywords)
        {
            // Children get indent + 1. The decrement restores this group's level for the closing
            // brace.
            indent++;
            dump.append(keyword.parserKeywordDump(indent));
            indent--;
        }

        // The iterate through our sub-groups
        for (ParserGroup subGroup : subGroups)
        {
            indent++;
            dump.append(subGroup.parserGroupDump(indent));
            indent--;
        }

        // Close the group
        for(int i = 0; i<indent; i++)
        {
            dump.append("    ");
        }
        dump.append('}');
        return(dump.toString());
    }

    
    /**
     * Writes this group and its subgroups out formatted to the given Writer.
     * @param writer the output writer
     * @throws IOException if there is an error writing out the formatted file.
     */
    public void write(Writer writer) throws IOException
    {
        // Writing drives the keyword and subgroup cursors of this group and of every nested group.
        // When writing completes, they are all back at 0.
        write(writer, 0);
    }

    
    /**
     * Returns the group name for this ParserGroup
     * @return the name of this group: i.e. "BEGIN_PREVIEW"
     */
    public String getGroupName()
    {
        return(groupName);
    }

    
    /**
     * Returns the first keyword in the list and resets the keyword iterator.
     * @return the first keyword, or null if there are no keywords
     */
    public ParserKeyword getFirstKeyword()
    {
        ParserKeyword keyword = null;
        // When a keyword exists, keywordIndex is left at 1, so getNextKeyword() returns the second
        // keyword. With no keywords it stays 0.
        keywordIndex = 0;
        if(keywordIndex < keywords.size())
        {
            keyword = keywords.get(keywordIndex);
            keywordIndex++;
        }
        return(keyword);
    }

    
    /**
     * Finds the first instance of a keyword with the specified name.
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return Either a ParserKeyword object pointer to the new keyword or null
     *  if that keyword was not found.
     */
    public ParserKeyword getFirstKeyword(String keywordName)
    {
        boolean          found   = false;
        ParserKeyword    keyword = null;

        // Matching is exact and case-sensitive through compareTo. A null keywordName throws
        // NullPointerException as soon as there is at least one keyword.
        keywordIndex = 0;  // Reset to begining

        // Iterate through the list until we find the keyword
        // and return the pointer.
        while(keywordIndex < keywords.size())
        {
            keyword = keywords.get(keywordIndex);
            if(keywordName.compareTo(keyword.getKeywordName()) == 0)
            {
                found = true;
                break;
            }
            keywordIndex++;
        }

        // Found it!  Leave the iterator there
        // for the next get statement
        if(found)
        {
            // The cursor is left one past the match, so getNextKeyword(keywordName) continues with
            // later keywords of the same name. Example: for [A, B, A], finding A leaves
            // keywordIndex at 1, and the next search for A returns the element at index 2.
            keywordIndex++;
        }

        // Didn't find it, reset iterator
        // for next get statement.
        else
        {
            keyword = null;
            keywordIndex = 0;
        }
        return(keyword);
    }

    
    /**
     * Gets the next keyword in the list. This assumes that getFirstKeyword has been called, or
     * that getNextKeyword has already been called and the element traversed.  This method will
     * reset the keywordIndex to 0 (the first element) if it will return a null, so it would be
     * safe to call getFirstKeyword() next.
     * @return the next keywork in the list
     */
    public ParserKeyword getNextKeyword()
    {
        // At the end of the list, null is returned once and the cursor wraps to 0. Calling again
        // without getFirstKeyword starts over at the first keyword instead of returning null
        // again.
        ParserKeyword keyword = null;

        // Iterate through the list and return
        // the successfull search.
        if(keywordIndex < keywords.size())
        {
            keyword = keywords.get(keywordIndex);
            keywordIndex++;
        }

        // No more!  Clean up and
        // return to the begining.
        else
        {
            keyword = null;
            keywordIndex = 0;
        }
        return(keyword);
    }

    /**
     * gets the keywordIndex, so that it can be recovered later to ParserGroup.
     * @return keywordIndex;
     */
    public int getCurrentPosition()
    {
        // This is the index of the next keyword to be returned, one past the last one returned.
        // Pass it back to getNextKeyword(int, String) to resume a search from there.
        return keywordIndex;
    }

    /**
     * gets the next keyword with the given name, starting at the position passed
     * in. Sets keywordIndex to startFrom, then calls getNextKeyword(keywordName).
     */
    public ParserKeyword getNextKeyword(int startFrom, String keywordName)
    {
        // startFrom is not range-checked. A value at or past the keyword count returns null and
        // resets the cursor. A negative value makes Vector.get throw
        // ArrayIndexOutOfBoundsException.
        keywordIndex = startFrom;
        return getNextKeyword(keywordName);
    }

    /**
     * Gets the next keyword in the list. This assumes that getFirstKeyword has been called, or
     * that getNextKeyword has already been called and the element traversed. This method searches
     * for a keyword with the specified keywordName and returns that keyword if it is found. All keywords
     * between the passed in keywordIndex and the element with the given keywrodName are skipped over.
     *
     * This method will reset the keywordIndex to 0 (the first element) if it will return a null,
     * so it would be safe to call getFirstKeyword() next.
     *
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return the next keywork in the list
     */
    public ParserKeyword getNextKeyword(String keywordName)
    {
        // The search includes the keyword at the current cursor, which is why the found branch
        // steps one past the match.
        ParserKeyword keyword = null;  // Returned keyword
        boolean       found   = false;

        while( keywordIndex < keywords.size() )
        {
            keyword = keywords.get(keywordIndex);
            if( keywordName.compareTo( keyword.getKeywordName() ) == 0 )
            {
                found = true;
                break;
            }
            keywordIndex++;
        }
        //found, increment the position, so next get is ok
        if( found )
        {
            keywordIndex++;
        }
        else
        {
            keyword = null;
            keywordIndex = 0;
        }
        return(keyword);
    }


    /**
     * Gets the first stored subgroup in this group level and resets the subgroup iterator.
     * @return the pointer to the subgroup at this level, or null if there are no subgroups.
     */
    public ParserGroup getFirstSubGroup()
    {
        ParserGroup group = null;   // Returned subgroup

        // Get the first subgroup
        subGroupIndex = 0;
        // As with getFirstKeyword, subGroupIndex is left at 1 after a hit, so getNextSubGroup()
        // returns the second subgroup.
        if(subGroupIndex<subGroups.size())
        {
            group = subGroups.get(subGroupIndex);
            subGroupIndex++;
        }

        // Returns null if there are none.
        return(group);
    }

    
    /**
     * Returns the first group at this level that matches the name passed in.
     * This will reset the iterator if no match is found.
     * @param groupName the name of the group we are seeking.
     * @return either the ParserGroup* of the first instance of the named group,
     *      or null if this group level does not contain the named group.
     */
    public ParserGroup getFirstSubGroup(String groupName)
    {
        boolean       found  = false;
        ParserGroup   group  = null;

        subGroupIndex = 0;

        // Iterate through the list to find the group.
        while(subGroupIndex < subGroups.size())
        {
            group = subGroups.get(subGroupIndex);
            // Here groupName is the parameter, which hides the field of the same name. The child's
            // own name comes from getGroupName().
            if(groupName.compareTo(group.getGroupName()) == 0)
            {
                found = true;
                break;
            }
            subGroupIndex++;
        }

        // Found it!, leave the
        // iterator where it was
        if(found)
        {
            // The cursor is left one past the match, so getNextSubGroup(String) finds later
            // subgroups with the same name.
            subGroupIndex++;
        }

        // Didn't find it, reset to
        // the begining and return null.
        else
        {
            group = null;
            subGroupIndex = 0;
        }
        return(group);
    }

    
    /**
     * Iterates through a group level returning each group stored in that group level.
     * To use this method the caller should have already called either getFirstSubGroup
     * or one of the other getNext*SubGroup methods.  This method will reset the iterator
     * if the last element is returned, so that calling this or the getFirstSubGroup
     * methods will work properly again.
     * @return the containing group corresponding to the most recent get[Next]*SubGroup
     *      methods.
     */
    public ParserGroup getNextSubGroup()
    {
        ParserGroup   group;  // The returned sub-group

        // Get the next sub-group
        if(subGroupIndex < subGroups.size())
        {
            group = subGroups.get(subGroupIndex);
            subGroupIndex++;
        }

        // Found the last one!  Return to
        // the begining for the next time.
        else
        {
            // As with keywords, the cursor wraps to 0, so a further call returns the first
            // subgroup again rather than null.
            group = null;
            subGroupIndex = 0;
        }
        return(group);
    }

    
    /**
     * Iterates through a group level returning each group that matches the name
     * passed in.  This will reset the iterator if no further match is found.
     * @param searchGroupName the name of the group we are seeking.
     * @return either the ParserGroup* of the next instance of the named group,
     *      or null if there are no more instances or if this group level does
     *      not contain the named group.
     */
    public ParserGroup getNextSubGroup(String searchGroupName)
    {
        // The search starts at the current cursor, inclusive. On a miss the cursor goes back to 0
        // even if the search began mid-list.
        ParserGroup  group  = null;  // Returned sub-group
        boolean      found  = false;

        // Search for the next group, if found
        // leave the counter ready for the next
        // increment.
        while(subGroupIndex < subGroups.size())
        {
            group = subGroups.get(subGroupIndex);
            if(searchGroupName.compareTo(group.getGroupName()) == 0)
            {
                found = true;
                break;
            }
            subGroupIndex++;
        }
        if(found)
        {
            subGroupIndex++;
        }
        else
        {
            // Didn't find it!  Reset to
            // the begining and return null.
            group = null;
            subGroupIndex = 0;
        }
        return(group);
    }
    

    /**
     * Searches the list of keywords for a particular keyword
     * @param keywordName the name of the keyword we are seeking.
     * @return the ParserKeyword pointer to the keyword in the list
     * @exception ParserFileException if the keyword is not found.
     */
    public ParserKeyword findKeyword(String keywordName) throws ParserFileException
    {
        // This scans from the start with a local index and never moves keywordIndex, so it can be
        // called between getFirstKeyword and getNextKeyword. It returns the first keyword whose
        // name matches exactly and case-sensitively.
        ParserKeyword keyword = null;          // The returned keyword pointer
        boolean       foundKeyword = false;

        // Search the list and return the
        // keyword pointer if it is found.
        for(int index=0;index<keywords.size();index++)
        {
            keyword = keywords.get(index);
            if(keywordName.compareTo(keyword.getKeywordName()) == 0)
            {
                foundKeyword = true;
                break;
            }
        }

        // Nothing found!  Throw it.
        if(!foundKeyword)
        {
           // The error carries this group's line number and file, not the position of any keyword.
           // A group with no keywords always throws here.
           throw new ParserFileException(
                   2,
                   "Did not find keyword: " + keywordName,
                   parseFile,
                   lineNumber,
                   "",
                   "",
                   keywordName);
        }
        return keyword;
    }
    

    /**
     * Checks to see if the keyword exists without throwing an exception.
     * This method should be used with non required keywords.
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return true if this keyword exists, false otherwise.
     */
    public boolean keywordExist(String keywordName)
    {
        // Same search as findKeyword, without the exception and without touching keywordIndex.
        ParserKeyword keyword;
        boolean       foundKeyword = false;

        // Search the list and return successfully
        // if the keyword is found.
        for(int index=0; index<keywords.size(); index++)
        {
            keyword = keywords.get(index);
            if(keywordName.compareTo(keyword.getKeywordName()) == 0)
            {
                foundKeyword = true;
                break;
            }
        }
        return(foundKeyword);
    }

    // Accessor methods.
    public String getArgumentString(String keywordName) throws ParserFileException
    {
        // Always reads argument 0. A keyword that exists but has no arguments makes getArgument
        // throw ParserFileException.
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return(keyword.getArgumentString(0));     // Return the String argument
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentString(argumentIndex).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @param argumentIndex the argument index for the keywords arguments: index 0
     *  is the first argument, etc.
     * @return the argument as a String
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public String getArgumentString(String keywordName, int argumentIndex) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);    // Get the keyword
        return(keyword.getArgumentString(argumentIndex));  // Return the String argument
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentInt(0).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return the argument as an int
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public int getArgumentInt(String keywordName) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return(keyword.getArgumentInt(0));
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentInt(argumentIndex).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @param argumentIndex the argument index for the keywords arguments: index 0
     *      is the first argument, etc.
     * @return the argument as an int
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public int getArgumentInt(String keywordName, int argumentIndex) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return(keyword.getArgumentInt(argumentIndex));
    }


    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentBoolean(0).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return the argument as a boolean
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public boolean getArgumentBoolean(String keywordName) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return(keyword.getArgumentBoolean(0));
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentBoolean(argumentIndex).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @param argumentIndex the argument index for the keywords arguments: index 0
     *      is the first argument, etc.
     * @return the argument as a boolean
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public boolean getArgumentBoolean(String keywordName, int argumentIndex) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);
        return(keyword.getArgumentBoolean(argumentIndex));
    }
    
    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentFloat(0).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return the argument as a float
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public float getArgumentFloat(String keywordName) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return keyword.getArgumentFloat(0);
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentFloat(argumentIndex).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @param argumentIndex the argument index for the keywords arguments: index 0
     *      is the first argument, etc.
     * @return the argument as a float widened to double
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public double getArgumentFloat(String keywordName, int argumentIndex) throws ParserFileException
    {
        // The float is widened to double, so float rounding shows through: 0.1f comes back as
        // 0.10000000149011612, not 0.1.
        ParserKeyword keyword  = findKeyword(keywordName);
        return keyword.getArgumentFloat(argumentIndex);
    }

    
    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentDouble(0).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @return the argument as a double
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public double getArgumentDouble(String keywordName) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);     // Get the keyword
        return keyword.getArgumentDouble(0);
    }

    /**
     * Method overload for getting the argument from a keyword.  This is a
     * convenience method equivelent to:
     * findKeyword(keywordName).getArgumentDouble(argumentIndex).
     * @param keywordName the name of the keyword: i.e. "IDLE_TIME"
     * @param argumentIndex the argument index for the keywords arguments: index 0
     *      is the first argument, etc.
     * @return the argument as a double
     * @exception ParserFileException if there is an error getting the keyword from
     *  the tree or if the argumentIndex is greater or equal to the number of
     *  args for the keyword.
     */
    public double getArgumentDouble(String keywordName, int argumentIndex) throws ParserFileException
    {
        ParserKeyword keyword  = findKeyword(keywordName);
        return keyword.getArgumentDouble(argumentIndex);
    }

    
    /**
     * Counts keywords at this level only; keywords inside subgroups are not counted.
     */
    public int getKeywordCount()
    {
        return(keywords.size());
    }

   
    /**
     * Counts direct subgroups only; nested subgroups are not counted.
     */
    public int getSubGroupCount()
    {
        return(subGroups.size());
    }


    public File getParseFile()
    {
        return(parseFile);
    }


    public int getLineNumber()
    {
        return(lineNumber);
    }




    /**
     * Writes this group, its keywords and its subgroups in the standard file format
     * to the passed in Writer.
     * @param writer the output writer
     * @param indent the indention level: 0 indents no extra layers, larger
     *      positive numbers indent by that many extra tabs.
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void write(Writer writer, int indent) throws IOException
    {
        // Write the group header
        writeIndent(writer, indent);
        // Layout for group G holding keyword K with argument 1 at indent 0: "G", "{", a tab
        // followed by K = "1";, then "}", each on its own line.
        writeString(writer, getGroupName());
        writeString(writer, NEWLINE);
        writeIndent(writer, indent);
        writeString(writer, OPEN_BRACE);
        writeString(writer, NEWLINE);

        // Write each keyword and sub-group
        // and indent properly.
        ParserKeyword currKey = getFirstKeyword();
        // All keywords are written before any subgroup, whatever order they were added in.
        while (currKey != null)
        {
            writeIndent(writer, indent + 1);
            writeKeyword(writer, currKey);
            writeString(writer, NEWLINE);
            currKey = getNextKeyword();
        }
        ParserGroup currSubGroup = getFirstSubGroup();
        while (currSubGroup != null)
        {
            // Each subgroup is preceded by an empty line.
            writeString(writer, NEWLINE);
            // The recursive call drives the subgroup's own cursors, so this loop's subGroupIndex
            // is not disturbed by it.
            currSubGroup.write(writer, indent + 1);
            currSubGroup = getNextSubGroup();
        }

        // Close the group
        writeIndent(writer, indent);
        writeString(writer, CLOSE_BRACE);
        writeString(writer, NEWLINE);
    }

    
    /**
     * Writes the keyword and its data (including any arguments) out to the Writer.
     * @param writer the output writer
     * @param keyword the keyword to write out
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void writeKeyword(Writer writer, ParserKeyword keyword) throws IOException
    {
        writeString(writer, keyword.getKeywordName());
        writeString(writer, ASSIGN);

        // Uses the keyword's own argument cursor, so an argument iteration in progress on that
        // keyword is restarted. A keyword with no arguments is written as K = ;.
        ParserArgument currArg = keyword.getFirstArgument();
        boolean firstArg = true;
        while(currArg != null)
        {
            // Arguments are split up by the ARG_SEPARATOR
            if(firstArg)
            {
                firstArg = false;
            }
            else
            {
                // The separator has no trailing space, for example K = "a","b";.
                writeString(writer, ARG_SEPARATOR);
            }
            writeArgument(writer, currArg);
            currArg = keyword.getNextArgument();
        }
        writeString(writer, KEYWORD_END);
    }


    /**
     * Writes the argument and any sub arguments associated with it out to the Writer.
     * @param writer the output writer
     * @param argument the argument to write out
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void writeArgument(Writer writer, ParserArgument argument) throws IOException
    {
        // Write the top level argument
        writeQuotedString(writer, argument.getArgumentString());
        
        // See if any sub arguments exist.  If they do then
        // write them out.
        ParserArgument currSubArg = argument.getFirstSubArgument();
        // Sub-arguments are written in parentheses right after the quoted value, recursively to
        // any depth. Example: "a"("b","c"("d")).
        if(currSubArg != null)
        {
            writeString(writer, OPEN_PAREN);
            boolean firstSubArg = true;
            while(currSubArg != null)
            {
                if(firstSubArg)
                {
                    firstSubArg = false;
                }
                else
                {
                    writeString(writer, ARG_SEPARATOR);
                }
                writeArgument(writer, currSubArg);
                currSubArg = argument.getNextSubArgument();
            }
            writeString(writer, CLOSE_PAREN);
        }
    }
    
    
    /**
     * Writes the indention for the current grouping level, one tab per level.
     * @param writer the output writer
     * @param indent the indention level: 0 indents no extra layers, larger
     *      positive numbers indent by that many extra tabs.
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void writeIndent(Writer writer, int indent) throws IOException
    {
        for(int i = 0; i<indent; i++)
        {
            writeString(writer, TAB);
        }
    }

    
    /**
     * Write a String to the writer without any modification to the data except the type convertion.
     * Also throws an IOException if this method is unable to write to the buffer.
     * @param writer the output writer
     * @param writeString the string to output without any formatting like quoting
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void writeString(Writer writer, String writeString) throws IOException
    {
        // A null writeString throws NullPointerException here.
        writer.write(writeString.toCharArray());
    }


    /**
     * Writes out a string surrounded by quotes (") to the Writer.
     * @param writer the output writer
     * @param writeString the String to write out
     * @throws IOException if there is an error writing out the formatted file.
     */
    private void writeQuotedString(Writer writer, String writeString) throws IOException
    {
        writeString(writer, QUOTE);
        writeString(writer, writeString);
        writeString(writer, QUOTE);
    }


    /**
     * Get the system specific line separator.
     * @return the system dependent line separator
     */
    private static String getLineSeparator()
    {
        // Equivalent to System.getProperty("line.separator"). It is read only once, into NEWLINE.
        Properties system = System.getProperties();
        return(system.getProperty("line.separator"));
    }

}
