package com.melsato.parser;

/**
 * Collection of utility methods for getting attributes from a ParserGroup.
 *
 */
public class ParserUtilities
{
    /**
     * Do not allow instances of ParserUtilities by making the default
     * constructor private.
     */
    private ParserUtilities()
    {
        // Throwing here means even a reflective call to this constructor fails.
        throw new AssertionError();
    }


    /**
     * Convience method which calls stringArgument(group, name, 0).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @return the String argument stored by the given keyword.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static String stringArgument(ParserGroup group, String name)
            throws ParserFileException
    {
        return(stringArgument(group, name, 0));
    }


    /**
     * Gets an argument from a keyword which is contained by the given ParserGroup
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the argument value from
     * @param index the index of the argument to get: 0 is the first index
     * @return the String argument stored by the given keyword.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static String stringArgument(ParserGroup group, String name, int index)
            throws ParserFileException
    {
        // A missing keyword and a missing argument both surface as ParserFileException, from the
        // group lookup and the keyword lookup respectively.
        ParserKeyword keyword  = keyword(group, name);
        ParserArgument argument = keyword.getArgument(index);
        return(argument.getArgumentString());
    }

    
    /**
     * Convience method which calls Integer.parseInt(stringArgument(group, name)).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @return the argument stored by the given keyword as an int.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static int intArgument(ParserGroup group, String name) throws ParserFileException
    {
        // Text that is not a plain int, such as "12.0" or " 12", throws the unchecked
        // NumberFormatException, not ParserFileException.
        return (Integer.parseInt( stringArgument(group, name) ));
    }


    /**
     * Convience method which calls Integer.parseInt(stringArgument(group, name, index)).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @param index the index of the parser argument to get the
     *   value from
     * @return the argument stored by the given keyword as an int.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static int intArgument(ParserGroup group, String name, int index) throws ParserFileException
    {
        return (Integer.parseInt( stringArgument(group, name, index) ));
    }

    
    /**
     * Convience method which calls Long.parseLong(stringArgument(group, name)).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @return the argument stored by the given keyword as a long.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static long longArgument(ParserGroup group, String name) throws ParserFileException
    {
        // Values beyond the int range, such as "3000000000", parse here. Non-numeric text throws
        // NumberFormatException.
        return (Long.parseLong( stringArgument(group, name) ));
    }

    
    /**
     * Convience method which calls Double.parseDouble(stringArgument(group, name)).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @return the argument stored by the given keyword as a double.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static double doubleArgument(ParserGroup group, String name) throws ParserFileException
    {
        // Double.parseDouble trims surrounding whitespace and accepts exponent form, so " 1e3 "
        // gives 1000.0. Other text throws NumberFormatException.
        return (Double.parseDouble( stringArgument(group, name) ));
    }

    /**
     * Convience method which calls Double.parseDouble(stringArgument(group, name, index)).
     * @param group the parent ParserGroup to get the value from
     * @param name the keyword to search for and get the value from
     * @param index the index of the parser argument to get the
     *   value from
     * @return the argument stored by the given keyword as a double.
     * @exception ParserFileException if the given keyword or argument are
     *  not found.
     */
    public static double doubleArgument(ParserGroup group, String name, int index) throws ParserFileException
    {
        return (Double.parseDouble( stringArgument(group, name, index) ));
    }
    
    /**
     * Get a specific keyword from this group, or throw a ParserFileException
     * if no such keyword is found.
     * @param group the parent group
     * @param name the name of the keyword to get
     * @return the keyword from the parent group
     * @throws ParserFileException if no such keyword exists in the parent group
     */
    public static ParserKeyword keyword(ParserGroup group, String name) throws ParserFileException
    {
        // findKeyword throws ParserFileException itself when the name is absent. Otherwise it
        // returns the first exact match.
        ParserKeyword keyword =  group.findKeyword(name);
        if (keyword == null)
        {
            throw new ParserFileException(2, "Required keyword '"+name+"' not found",
                group.getParseFile(), group.getLineNumber(), "", "", name);
        }
        return keyword;
    }


    /**
     * Gets a ParserGroup* with the specified groupName from the parser
     * file.  Makes sure it exists before returning it.  If it does not, an
     * exception is thrown.  Use this only for required groups, and the
     * plainVanilla getFirstGroup method for non-required groups.
     * @param file the ParserFile to get the group from
     * @param name the name of the ParserGroup to get
     * @return the ParserGroup corresponding to the request.
     * @exception RuntimeException if the group is not found.
     */
    public static ParserGroup requiredGroup(ParserFile file, String name)
    {
        ParserGroup group = file.getFirstGroup(name);
        if (group == null)
        {
            // This exception is unchecked, so callers need not declare it, unlike the
            // ParserFileException from the keyword helpers.
            throw new RuntimeException("Required group '"+name+"' not found");
        }
        return group;
    }

    
    /**
     * Gets a sub ParserGroup* with the specified groupName from the parent
     * group.  Makes sure it exists before returning it.  If it does not, an
     * exception is thrown.  Use this only for required groups, and the
     * plainVanilla getFirstSubGroup method for non-required groups.
     * @param group the parent ParserGroup to get the group from
     * @param name the name of the ParserGroup to get
     * @return the ParserGroup corresponding to the request.
     * @exception RuntimeException if the group is not found.
     */
    public static ParserGroup requiredGroup(ParserGroup group, String name)
    {
        // getFirstSubGroup moves the parent's subgroup cursor: past the match on success, back to
        // 0 on failure. Calling this inside a getNextSubGroup loop over the same parent disturbs
        // that loop.
        ParserGroup subgroup = group.getFirstSubGroup(name);
        if (subgroup == null)
        {
            throw new RuntimeException("Required subgroup '"+name+"' not found");
        }
        return subgroup;
    }


    /**
     * Builds a keyword with exactly one argument and no line number or parse file, as created by
     * the one-argument constructor.
     */
    public static ParserKeyword createKeyword(String keyString, String argString)
    {
        ParserKeyword key = new ParserKeyword(keyString);
        ParserArgument arg = new ParserArgument(argString);
        key.addArgument(arg);
        return key;
    }

    
    public static ParserKeyword createKeyword(String keyString, int argInt)
    {
        // Example: 5 gives "5".
        return createKeyword(keyString, String.valueOf(argInt));
    }


    public static ParserKeyword createKeyword(String keyString, float argFloat)
    {
        // Follows Java's float-to-string rules: 1.5f gives "1.5" and 1.0E7f gives "1.0E7".
        return createKeyword(keyString, String.valueOf(argFloat));
    }


    public static ParserKeyword createKeyword(String keyString, double argDouble)
    {
        // Double formatting switches to exponent form outside 10^-3 up to 10^7. Examples:
        // 10000000.0 gives "1.0E7", 0.001 gives "0.001", and 0.0001 gives "1.0E-4".
        return createKeyword(keyString, String.valueOf(argDouble));
    }
}
