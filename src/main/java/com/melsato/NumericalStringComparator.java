package com.melsato;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.collections.map.LRUMap;

/**
 * A Comparator that can compare strings containing substrings that represent
 * whole numeric values as well as strings containing characters that represent
 * alphabetic values.
 * <p/>
 * Strings are split into tokens. Consecutive numeric tokens are compared
 * numerically. Consecutive non-numeric tokens are compared alphabetically,
 * first case insensitively and then case sensitively.
 */
public class NumericalStringComparator implements Comparator<String> {
  /** The cache of previously split strings. */
  private static final Map<String, List<Object>> SPLIT_MAP = new LRUMap(20000);

  /**
   * A simple inner class which maintains a string in both case sensitive and case
   * insensitive form enabling us to hold the upper case form without having to
   * calculate it repeatedly.
   */
  private class UpperRegularPair {
    private final String regular;
    private final String upper;

    /**
     * Constructor.
     * 
     * @param string the original string
     */
    UpperRegularPair(String string) {
      this.regular = string;
      this.upper = this.regular == null ? null : this.regular.toUpperCase();
    }

    /** Returns the upper cased form of the string. */
    String getUpper() {
      return this.upper;
    }

    /** Return the regular string. */
    String getRegular() {
      return this.regular;
    }
  }

  /**
   * A simple inner class which maintains a string in both regular form and long value
   * form enabling us to only convert from form to form once.
   */
  private class LongValueRegularPair {
    private final String regular;
    private final long longValue;

    /**
     * Constructor.
     * 
     * @param string the original string
     */
    LongValueRegularPair(String string) {
      this.regular = string;

      if (this.regular == null) {
        this.longValue = -1;
      } else {
        long parseLong;
        try {
          parseLong = Long.parseLong(this.regular);
        } catch (NumberFormatException nfe) {
          // A digit run too long for a long becomes Long.MAX_VALUE. It sorts after every smaller
          // number, and ties at that value are settled by comparing the full digits.
          parseLong = Long.MAX_VALUE;
        }
        this.longValue = parseLong;
      }
    }

    /** Returns the long value of the string. */
    long getLongValue() {
      return this.longValue;
    }
  }

  /**
   * Public interface for Comparators.
   * 
   * @param s1 the first string
   * @param s2 the second string
   * @return a negative value if s1 < s2, 0 if s1 == s2, a positive value if s1 > s2
   */
  public int compare(String s1, String s2) {
    return compare(s1, s2, true);
  }

  /**
   * private implementation of compare with an extra parameter to initially sort by
   * caseInsensitive.
   * 
   * @param s1 the first string
   * @param s2 the second string
   * @param useUpper if true compare in a case insensitive fashion
   * @return a negative value if s1 < s2, 0 if s1 == s2, a positive value if s1 > s2
   */
  private int compare(String s1, String s2, boolean useUpper) {
    // Null sorts before any string, and two nulls are equal.
    if (s1 == null) {
      return (s2 == null) ? 0 : -1;
    }

    if (s2 == null) {
      return 1;
    }

    /*
     * s1 and s2 are non-null values split them into tokens
     */
    List stringNum1 = numSplit(s1);
    List stringNum2 = numSplit(s2);

    int i = 0;
    for (; i < stringNum1.size() && i < stringNum2.size(); i++) {
      // Even indexes hold text tokens and odd indexes hold numbers. For example, "a10b" splits to
      // [a, 10, b] and "10b" to [null, 10, b].
      if (i % 2 == 0) {
        UpperRegularPair str1 = (UpperRegularPair) stringNum1.get(i);
        UpperRegularPair str2 = (UpperRegularPair) stringNum2.get(i);

        // The null placeholder makes a string starting with a digit sort before one starting with
        // text.
        if (str1 == null) {
          if (str2 != null) {
            return -1;
          }
        } else {
          if (str2 == null) {
            return 1;
          }
          // Uppercase comparison puts "apple" before "Banana". Ties fall back to case-sensitive
          // order, so "A" comes before "a".
          int comp = useUpper ? str1.getUpper().compareTo(str2.getUpper()) : str1.getRegular().compareTo(str2.getRegular());
          if (comp == 0 && useUpper) {
            comp = str1.getRegular().compareTo(str2.getRegular());
          }

          if (comp != 0) return comp;
        }
      } else {
        LongValueRegularPair str1 = (LongValueRegularPair) stringNum1.get(i);
        LongValueRegularPair str2 = (LongValueRegularPair) stringNum2.get(i);

        long i1 = str1.getLongValue();
        long i2 = str2.getLongValue();

        // Numeric runs compare by value, so "file2" comes before "file10".
        if (i1 < i2) {
          return -1;
        } else if (i1 > i2) {
          return 1;
        } else if (i1 == Long.MAX_VALUE) {
          int comp = new BigInteger(str1.regular).compareTo(new BigInteger(str2.regular));
          if (comp != 0) return comp;
        }
      }
    }

    // When every shared token ties, the shorter string comes first. For example, "a1" sorts before
    // "a01".
    int s1len = s1.length();
    int s2len = s2.length();
    if (s1len > s2len) {
      return 1;
    }

    if (s1len == s2len) {
      return s1.compareTo(s2);
    }

    return -1;
  }

  /**
   * @param c a character
   * @return true if the character represents a numeric digit
   */
  private static boolean isDigit(char c) {
    switch (c) {
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      return true;

    default:
      return false;
    }
  }

  /**
   * Checks for the string in a static cache and if not found, a new entry is
   * created.
   * 
   * @param s a string to split into tokens
   * @return the alternating list of text and number tokens, starting with null
   *         if the string begins with a number
   */
  private List<Object> numSplit(String s) {
    // The cache is a static LRU map shared by all instances and holds up to 20000 strings. Cached
    // lists are returned as they are, so callers must not modify them.
    synchronized (SPLIT_MAP) {
      List<Object> cached = SPLIT_MAP.get(s);
      if (cached != null) {
        return cached;
      }
    }

    List<Object> splitList = new ArrayList<Object>();
    // Returning the delimiters makes each digit a token of its own; runs of digits are joined in
    // numberBuilder. Only ASCII digits split the text; other digits count as text.
    StringTokenizer tokenizer = new StringTokenizer(s, "0123456789", true);

    StringBuilder numberBuilder = new StringBuilder();
    boolean first = true;
    while (tokenizer.hasMoreElements()) {
      String token = tokenizer.nextToken();
      if (isDigit(token.charAt(0))) {
        if (first) {
          // add an uncomparable entry to represent items that start with a number
          splitList.add(null);
        }

        // append the number to the builder
        numberBuilder.append(token);
      } else {
        // check if we have a number to add
        if (numberBuilder.length() > 0) {
          splitList.add(new LongValueRegularPair(numberBuilder.toString()));
          numberBuilder.setLength(0);
        }

        splitList.add(new UpperRegularPair(token));
      }
      first = false;
    }

    // check if there is a number to process
    if (numberBuilder.length() > 0) {
      splitList.add(new LongValueRegularPair(numberBuilder.toString()));
    }

    synchronized (SPLIT_MAP) {
      SPLIT_MAP.put(s, splitList);
    }

    return splitList;
  }
}
