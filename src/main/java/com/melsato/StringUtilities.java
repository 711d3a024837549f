package com.melsato;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A collection of convenience methods related to the construction of strings, parsing
 * of strings into different components or otherwise altering a string.
 */

@SuppressWarnings("boxing")
public class StringUtilities
{
  private static final Log LOG = LogFactory.getLog(StringUtilities.class);

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private StringUtilities()
  {
    throw new AssertionError();
  }

  public static int countMatches(final CharSequence s, final char whatToCount)
  {
    int matches = 0;
    for (int length = s.length() - 1; length >= 0; length--)
    {
      if (s.charAt(length) == whatToCount)
      {
        matches++;
      }
    }
    return matches;
  }

  /**
   * Wrap the input String with quotation marks.
   * 
   * @param input -
   *          the string to wrap
   * @return A new string with quotation marks appended to both the start and end of the string.
   */
  public static String quote(final String input)
  {
    return '"' + input + '"';
  }

  /**
   * Wraps the input String with single quotation marks.
   * 
   * @param input -
   *          the string to wrap
   * @return A new string with single quotation marks appended to both the start and end of the string.
   */
  public static String singleQuote(final String input)
  {
    return '\'' + input + '\'';
  }

  /**
   * Uses {@link Arrays} fill functionality to build a string consisting
   * only of a single provided character.
   * 
   * @param len The number of characters to add to the string.
   * @param padChar The character to repeat.
   * @return The appropriately padded string.
   */
  public static String makePadding(final int len, final char padChar)
  {
    final char[] padding = new char[len];
    Arrays.fill(padding, padChar);
    return new String(padding);
  }

  /**
   * Wraps stringToWrap based on wrappingWidth and writes it to the writer.
   * 
   * @param writer the writer that manages the output.
   * @param stringToWrap the string to wrap
   * @param wrappingWidth the width at which the string is wrapped. Must be > 0 for wrapping to be done.
   * 
   * @throws IOException
   */
  public static void writeWrappedString(final Writer writer, final CharSequence stringToWrap, int wrappingWidth)
      throws IOException
  { 
    int current = 0;
    final int inputLength = stringToWrap.length();
    String buf = stringToWrap.toString();
    if (wrappingWidth <= 0)
    {
      // No wrapping requested
      writer.write(buf);
    }
    else
    {
      while (current < inputLength)
      {
        if (current + wrappingWidth > inputLength)
        {
          wrappingWidth = inputLength - current; // Clip at end
        }
        writer.write(buf, current, wrappingWidth);
        if (current + wrappingWidth < inputLength)
        {
          writer.write(LINE_SEPARATOR);
        }
        current += wrappingWidth;
      }
    }
    writer.write(LINE_SEPARATOR);
  }

  public static String toCSV(final String[] elements)
  {
    final StringWriter stringWriter = new StringWriter(elements.length * 40);
    CSVWriter writer = null;
    try
    {
      writer = new CSVWriter(stringWriter);
      writer.writeNext(elements);
    }
    finally
    {
      new FileUtilsImpl().close(writer);
    }
    return stringWriter.toString().trim();
  }

  public static int indexOfDifference(final String s1, final String s2)
  {
    int indexOfDifference = -1;
    if (null == s1 && null == s2)
    {
      indexOfDifference = -1;
    }
    else if (null == s1 || null == s2)
    {
      indexOfDifference = 0;
    }
    else if (s1.equals(s2))
    {
      indexOfDifference = -1;
    }
    else
    {
      final char[] s1a = s1.toCharArray();
      final char[] s2a = s2.toCharArray();
      final int minLen = Math.min(s1a.length, s2a.length);
      final int maxLen = Math.max(s1a.length, s2a.length);

      for (int i = 0; i < minLen; i++)
      {
        if (s1a[i] != s2a[i])
        {
          indexOfDifference = i;
          break;
        }
      }

      // Handles scenarios where a difference exists but it is due to unequal
      // String length. For example, if this is called "aa" and "aab", it
      // should return a difference index of 2;
      if (minLen < maxLen && -1 == indexOfDifference)
      {
        indexOfDifference = minLen;
      }
    }

    return indexOfDifference;
  }

  /**
   * Returns a string built from the contents of <code>values</code>. A null value will be
   * returned as an empty string, while all others will be returned using
   * the <code>toString()</code> method on the object.
   * 
   * @param values
   * @return
   */
  public static String toValid(final Object... values)
  {
    final StringBuilder sb = new StringBuilder(values.length * 100);
    for (final Object value : values)
    {
      sb.append((value == null ? "" : value.toString()));
    }

    return sb.toString();
  }

  public static String reduceWhiteSpace(final String source)
  {
    return source.trim().replaceAll("\\s+", " ");
  }

  /**
   * Given a String and a set of strings, this method determines if String is
   * contained within the set ignoring case and surrounding whitespace of the
   * set's entries.
   * 
   * @param args the set of strings to search.
   * 
   * @param str the string to search for in the set.
   * @return true if str is found in args.
   */
  public static boolean containsIgnoreCase(final String[] args, final String str)
  {
    for (final String set : args)
    {
      if (set.trim().equalsIgnoreCase(str))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces occurrences of <code>regExMarker</code> in <code>message</code> with the values passed in the list.
   * Each parameter in turn replaces the first remaining matching marker.
   * 
   * @param message - 
   *            the string in which values are to be replaced.
   * @param regExMarker - 
   *            the marker in <code>message</code> to be replaced.
   * @param parameters
   *            - a list of parameters to be added to <code>message</code> at
   *            each <code>regExMarker</code> found.
   * @return - the modified message with substitutions made.
   */
  public static String replace(final String message, final String regExMarker, final Object... parameters)
  {

    String result = message;
    if (message == null)
    {
      throw new IllegalArgumentException("Message must be provided.");
    }
    else if (parameters == null)
    {
      throw new IllegalArgumentException("Parameters must be provided.");
    }
    else if (regExMarker == null || regExMarker.isEmpty())
    {
      throw new IllegalArgumentException("regExMarker must be provided.");
    }
    else
    {
      for (final Object parameter : parameters)
      {
        if (!Pattern.compile(regExMarker).matcher(result).find())
        {
          break;
        }
        result = result.replaceFirst(regExMarker, Matcher.quoteReplacement(parameter.toString()));
      }
    }
    return result;
  }

  /**
   * Reads any input stream into the string equivalent, decoding it as UTF-8.
   * 
   * @param is the input stream to convert
   * @param lineBreak the line break to use.
   * @return the string representation of the input stream
   * @throws IOException
   */
  public static String toString(final InputStream is, final String lineBreak) throws IOException
  {
    final StringBuilder sb = new StringBuilder(1024);
    if (is != null)
    {
      String line;
      try
      {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        while ((line = reader.readLine()) != null)
        {
          sb.append(line).append(lineBreak);
        }
      }
      finally
      {
        new FileUtilsImpl().close(is);
      }
    }
    return sb.toString();
  }

  public static boolean equal(final String left, final String right)
  {
    return left != null && left.equals(right) || left == right;
  }

  public static boolean internsEqual(final String left, final String right)
  {
    return left == right;
  }

  /**
   * Converts the contents of the passed ByteBuffer into a String.
   * 
   * @param buffer the byte buffer to covert to bytes in order to convert to a String.
   * @return a string representing the contents of the buffer.
   */
  public static String toString(final ByteBuffer buffer)
  {
    final byte[] bytes = Utilities.toBytes(buffer);
    return new String(bytes);
  }

  /**
   * Converts an array of bytes to a string.
   * @param bytes the bytes to convert to a string.
   * @return the bytes converted to a string
   */
  public static String toString(final byte[] bytes)
  {
    return bytes == null ? "" : new String(bytes);
  }

  /**
   * For debugging purposes.
   * Lists the buffer's bytes up to its limit both as characters and as hex values.
   * 
   * @param buffer the buffer to describe; its position is left unchanged.
   * @return String representation of the buffer.
   */
  public static String getString(final ByteBuffer buffer)
  {
    final StringBuilder sbAscii = new StringBuilder(200);
    final StringBuilder sbDecimal = new StringBuilder(200);

    final int pos = buffer.position();

    for (int i = 0; i < buffer.limit(); i++)
    {
      final byte b = buffer.get(i);

      sbAscii.append((char) b);
      sbDecimal.append(Integer.toString(b & 0xFF, 16).toUpperCase());
      sbDecimal.append(' ');
    }

    if (sbDecimal.length() > 0)
    {
      sbDecimal.setLength(sbDecimal.length() - 1);
    }

    buffer.position(pos);

    return " \n" +
      "\t\t" + "char: '" + sbAscii.toString() + "' \n" +
      "\t\t hex: " + sbDecimal.toString();

  }

  /**
   * Truncate a string so that it is max of length length.
   * @param value string to truncate
   * @param length maximum length of truncated string
   * @return truncated string
   */
  static String truncateString(final String value, final int length)
  {
    final String elipsis = "...";
    if (value == null)
    {
      return null;
    }
    if (value.length() > length)
    {
      return value.substring(0, Math.max(0, length - elipsis.length())) + elipsis;
    }
    else
    {
      return value;
    }
  }
  
  /**
   * Checks whether str can be parsed as the given Number type.
   *
   * @param str the string to check
   * @param clazz the Number type to parse as
   * @return false if parsing fails with a NumberFormatException, true otherwise
   */
  public static boolean isNumeric(String str, Class<? extends Number> clazz)
  {
    try
    {
      if (clazz.equals(Byte.class))
        Byte.parseByte(str);
      else if (clazz.equals(Double.class))
        Double.parseDouble(str);
      else if (clazz.equals(Float.class))
        Float.parseFloat(str);
      else if (clazz.equals(Integer.class))
        Integer.parseInt(str);
      else if (clazz.equals(Long.class))
        Long.parseLong(str);
      else if (clazz.equals(Short.class))
        Short.parseShort(str);
      
      
    }
    catch(NumberFormatException nfe)
    {
      LOG.debug(str+" is not a valid number.");
      return false;
    }
    return true;
  }

}
