/*
 * Carries a parse error whose message gives an error code, its text, the line number and file, and
 * the failing line with two lines before it.
 */
package com.melsato.parser;

import com.melsato.BaseException;

import java.io.File;

/**
 * Exception class for parser file
 */
public class ParserFileException extends BaseException
{
	public ParserFileException(int errorValue, String errorString, File parseFile, 
			int lineNumber, String line2Before, String line1Before, String errorLine)
	{
		super(createMessage(errorValue, errorString, parseFile, lineNumber, line2Before, line1Before, errorLine));
	}

	/**
	 * Lays the message out over six lines: a header, "Error: (code) text", the line number with
	 * the file's path, two context lines marked "->", then the failing line marked "error ->";
	 * empty context strings still produce their lines.
	 */
	private static String createMessage(int errorValue, String errorString, File parseFile, int lineNumber, String line2Before, String line1Before, String errorLine)
	{
		StringBuilder message = new StringBuilder(300);

		message.append("ParserFileException\n");
		message.append("   Error: (").append(errorValue).append(") ");
		message.append(errorString).append("\n");
		message.append("   Line (").append(lineNumber).append(") in file: ");
		message.append(parseFile).append("\n");
		message.append("      -> ").append(line2Before).append("\n");
		message.append("      -> ").append(line1Before).append("\n");
		message.append("error -> ").append(errorLine);

		return message.toString();
	}
}
