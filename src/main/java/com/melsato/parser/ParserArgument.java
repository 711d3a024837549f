package com.melsato.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an argument in a keyword line on a parser file.
 *
 * Several utility methods are provided to switch on the type of the data
 * and to perform type-safe conversions.
 */
public class ParserArgument implements Cloneable
{
	private final String argValue;
	private final List<ParserArgument> subArguments;
	private final int lineNumber;
	private final File parseFile;

	/**
	 * Cursor shared by getFirstSubArgument, getNextSubArgument and equals, so only one walk can
	 * run at a time per argument.
	 */
	private int subArgIndex;

	public ParserArgument(String argValue)
	{
		this.argValue = argValue;
		this.lineNumber = 0;
		// Arguments built this way report line 0 and an empty file in their exceptions.
		this.parseFile = new File("");
		this.subArguments = new ArrayList<ParserArgument>(10);
	}

	public ParserArgument(String argValue, int lineNumber, File parseFile)
	{
		this.argValue = argValue;
		this.lineNumber = lineNumber;
		this.parseFile = parseFile;
		this.subArguments = new ArrayList<ParserArgument>(10);
	}

	/**
	 * Provides a deep copy.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		super.clone();

		// The copy keeps the value and sub-arguments but takes line 0 and an empty file. Its
		// cursor starts at zero.
		ParserArgument clone = new ParserArgument(argValue);

		for (ParserArgument subArg : subArguments)
		{
			// Recursing gives each level its own copy, so changes to the clone's tree do not reach
			// this one.
			clone.addSubArgument((ParserArgument)subArg.clone());
		}

		return clone;
	}

	public boolean equals(Object rhs)
	{
		// Both sides share one iteration index when compared with itself
		if (rhs == this)
		{
			return true;
		}

		if (rhs != null && rhs instanceof ParserArgument)
		{
			ParserArgument rhsArg = (ParserArgument)rhs;

			if (!this.argValue.equals(rhsArg.argValue))
			{
				return false;
			}

			// Lengths are checked first so the paired walk below cannot run past the end of rhs's
			// list.
			if (this.getSubArgumentLength() != rhsArg.getSubArgumentLength())
			{
				return false;
			}

			// Sub-arguments are compared in order and recursively. This walk moves both cursors,
			// so any iteration in progress on either argument is restarted.
			ParserArgument lhsCurr = this.getFirstSubArgument();
			ParserArgument rhsCurr = rhsArg.getFirstSubArgument();

			while (lhsCurr != null)
			{
				if (!lhsCurr.equals(rhsCurr))
				{
					return false;
				}

				lhsCurr = this.getNextSubArgument();
				rhsCurr = rhsArg.getNextSubArgument();
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		return 31 * argValue.hashCode() + subArguments.hashCode();
	}

	/**
	 * Adds a new sub-argument for this argument.
	 * @param newSubArgument
	 */
	public void addSubArgument(ParserArgument newSubArgument)
	{
		subArguments.add(newSubArgument);
	}

	/**
	 * Utility method for debugging.
	 * @param indent Level of indenting to apply to output
	 * @return String
	 */
	public String parserArgDump(int indent)
	{
		StringBuilder dump = new StringBuilder(200);
		dump.append("\"").append(argValue).append("\"");

		if (!subArguments.isEmpty())
		{
			dump.append(" (");
		}

		for (int i = 0; i < subArguments.size(); i++)
		{
			ParserArgument subArg = subArguments.get(i);

			dump.append(subArg.parserArgDump(indent));

			// For example, "a" with sub-arguments "b" and "c" dumps as "a" ("b", "c"). The closing
			// parenthesis follows only the last one.
			if (i + 1 < subArguments.size())
			{
				dump.append(", ");
			}
			else
			{
				dump.append(')');
			}
		}

		return dump.toString();
	}

	//Utility methods to cast to other types
	/**
	 * Provides a convenience accessor to the argument's string.
	 * @return String Value as returned from the parser
	 */
	public String getArgumentString()
	{
		return argValue;
	}

	/**
	 * Provides a convenience accessor to the argument as an integer.
	 * @return int Value as returned from the parser cast to an int
	 * @throw ParserFileException If int cast is invalid
	 */
	public int getArgumentInt() throws ParserFileException
	{
		int out = -1;

		try
		{
			// parseInt rejects surrounding spaces, decimals and values outside the int range, such
			// as "3000000000".
			out = Integer.parseInt(argValue);
		}
		catch (NumberFormatException e)
		{
			throw new ParserFileException(2, "Argument value: '" + argValue + "' is not an integer", parseFile, lineNumber, "", "", argValue);
		}

		return out;
	}

	/**
	 * Provides a convenience accessor to the argument as a float value.
	 * @return float Value as returned from the parser cast to a float
	 * @throw ParserFileException If float cast is invalid
	 */
	public float getArgumentFloat() throws ParserFileException
	{
		float out = -1;

		try
		{
			// Unlike parseInt, parseFloat trims whitespace and accepts forms such as "1e3" and
			// "NaN".
			out = Float.parseFloat(argValue);
		}
		catch (NumberFormatException e)
		{
			throw new ParserFileException(2, "Argument value: '" + argValue + "' is not a float", parseFile, lineNumber, "", "", argValue);
		}

		return out;
	}

	/**
	 * Provides a convenience accessor to the argument as a double value.
	 * @return double Value as returned from the parser cast to a double
	 * @throw ParserFileException If double cast is invalid
	 */
	public double getArgumentDouble() throws ParserFileException
	{
		double out = -1;

		try
		{
			out = Double.parseDouble(argValue);
		}
		catch (NumberFormatException e)
		{
			throw new ParserFileException(2, "Argument value: '" + argValue + "' is not a float", parseFile, lineNumber, "", "", argValue);
		}

		return out;
	}

	/**
	 * Provides a convenience accessor to the argument as a boolean value.
	 * Integers are accepted (non-zero is true), as are the words 'TRUE' and 'FALSE'.
	 * @return boolean Value as returned from the parser cast to a boolean
	 * @throw ParserFileException If boolean cast is invalid
	 */
	public boolean getArgumentBoolean() throws ParserFileException
	{
		boolean out = false;

		try
		{
			// Integers are tried first: "0" is false, while "1" or "-5" is true. The words match
			// ignoring case, so "True" works; anything else, such as "yes", throws.
			out = 0 != Integer.parseInt(argValue);
		}
		catch (NumberFormatException e)
		{
			if (argValue.equalsIgnoreCase("TRUE"))
			{
				out = true;
			}
			else if (argValue.equalsIgnoreCase("FALSE"))
			{
				out = false;
			}
			else
			{
				throw new ParserFileException(2, "Argument value: '" + argValue + "' is not an boolean", parseFile, lineNumber, "", "", argValue);
			}
		}

		return out;
	}

	/**
	 * Return a reference to the first (zeroth) sub-argument of this argument.
	 * @return ParserArgument First argument, null if there are no sub-arguments
	 */
	public ParserArgument getFirstSubArgument()
	{
		ParserArgument argument;

		// After returning element 0 the cursor is left at 1, so the next getNextSubArgument call
		// returns element 1.
		subArgIndex = 0;

		if (subArgIndex < subArguments.size())
		{
			argument = subArguments.get(subArgIndex);
			subArgIndex++;
		}
		else
		{
			argument = null;
		}

		return argument;
	}

	/**
	 * Returns the "next" sub-argument of the argument.
	 * @return ParserArgument Sub Argument, null if no more arguments
	 */
	public ParserArgument getNextSubArgument()
	{
		ParserArgument argument;

		if (subArgIndex < subArguments.size())
		{
			argument = subArguments.get(subArgIndex);
			subArgIndex++;
		}
		else
		{
			argument = null;
		}

		return argument;
	}

	/**
	 * Gets the number of sub-arguments of the argument.
	 * @return int Number of sub-arguments
	 */
	public int getSubArgumentLength()
	{
		return subArguments.size();
	}

	/**
	 * Return a reference to a specific sub-argument of the argument.  This method does not
	 * affect any sub-argument index state.
	 * @param subArgumentIndex Sub argument index
	 * @return ParserArgument Sub Argument, throws exception if invalid index
	 */
	public ParserArgument getSubArgument(int subArgumentIndex) throws ParserFileException
	{
		// The index counts from zero. An index at or past the count throws ParserFileException.
		if (subArgumentIndex < subArguments.size())
		{
			return subArguments.get(subArgumentIndex);
		}
		else
		{
			throw new ParserFileException(2, "No sub argument: " + subArgumentIndex + " after argument: " + argValue, parseFile, lineNumber, "", "", argValue);
		}
	}

	/**
	 * Convenience method to get a specific sub-argument as a string.
	 * @param subArgumentIndex Sub-argument index
	 * @return String Argument as a string
	 * @throws ParserFileException Invalid index
	 */
	public String getSubArgumentString(int subArgumentIndex) throws ParserFileException
	{
		return getSubArgument(subArgumentIndex).getArgumentString();
	}

	/**
	 * Convenience method to get a specific sub-argument as an integer.
	 * @param subArgumentIndex Sub-argument index
	 * @return int Argument as an int
	 * @throws ParserFileException Invalid index
	 */
	public int getSubArgumentInt(int subArgumentIndex) throws ParserFileException
	{
		return getSubArgument(subArgumentIndex).getArgumentInt();
	}

	/**
	 * Convenience method to get a specific sub-argument as a boolean.
	 * @param subArgumentIndex Sub-argument index
	 * @return boolean Argument as an bool
	 * @throws ParserFileException Invalid index
	 */
	public boolean getSubArgumentBoolean(int subArgumentIndex) throws ParserFileException
	{
		// Only integers are accepted here, unlike getArgumentBoolean, so "TRUE" throws
		// ParserFileException.
		return getSubArgument(subArgumentIndex).getArgumentInt() != 0;
	}
}
