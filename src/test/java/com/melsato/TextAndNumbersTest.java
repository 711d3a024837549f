/*
 * Exercises the shared text, HTML, error-message, natural-ordering, number, byte and date-range
 * helpers by calling them on fixed inputs and checking exact outputs. The tests share no state
 * except the JVM default locale, which dateRanges changes and then restores in a finally block.
 * The date checks read the produced Date values back through a GregorianCalendar instead of
 * comparing against fixed instants, so they do not depend on the current date.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Text, HTML, stacked error messages, natural ordering, number and byte helpers, date ranges. */
public class TextAndNumbersTest {

    @Test
    public void stringHelpers() throws Exception {
        // Each "%" is filled in order from the trailing arguments, so the first takes 2 and the
        // second takes 5.
        assertEquals("Copy 2 of 5", StringUtilities.replace("Copy % of %", "%", 2, 5));
        // The trailing comma counts too, so "a,b,c," gives 3.
        assertEquals(3, StringUtilities.countMatches("a,b,c,", ','));
        // A run of spaces and a tab together collapse into one space.
        assertEquals("a b c", StringUtilities.reduceWhiteSpace("a   b \t c"));
        // "abc" and "abd" first differ at index 2.
        assertEquals(2, StringUtilities.indexOfDifference("abc", "abd"));
        // The array entry and the searched text differ only in case, yet they match.
        assertTrue(StringUtilities.containsIgnoreCase(new String[] { "--VERSION" }, "--version"));
        StringWriter wrapped = new StringWriter();
        // A width of 3 breaks "abcdefg" into "abc", "def" and "g".
        StringUtilities.writeWrappedString(wrapped, "abcdefg", 3);
        // The platform line separator ends every wrapped line, the last one included, so the
        // expected text is built from it rather than from a literal newline.
        String nl = System.getProperty("line.separator");
        assertEquals("abc" + nl + "def" + nl + "g" + nl, wrapped.toString());
    }

    @Test
    public void htmlAndStackedMessages() {
        // Key and value are HTML-escaped ("&" to "&amp;", "<" to "&lt;"), the key goes in strong
        // tags followed by ": ", and "<br>" separates the row from the trailing text.
        assertEquals("<html>Intro<strong>a&amp;b</strong>: 1&lt;2<br>End</html>",
                HTMLBuilder.toString("Intro", new String[][] { { "a&b", "1<2" } }, "End"));
        Exception error = new BaseException("Open failed", new IOException("C:\\data missing"));
        // The "%" in the template receives the chain of messages, with the cause's class name and
        // message after "caused by:". The backslash in the cause's path comes back as a forward
        // slash.
        assertEquals("Error: Open failed caused by: java.io.IOException C:/data missing",
                BaseException.createStackedMessages("Error: %", error));
    }

    @Test
    public void numericalOrdering() {
        List<String> names = new ArrayList<String>(Arrays.asList("img10", "img2", "img1", "img2b", "A3"));
        // Digit runs compare by numeric value, so img2 sorts before img10, and img2 sorts before
        // img2b.
        Collections.sort(names, new NumericalStringComparator());
        assertEquals(Arrays.asList("A3", "img1", "img2", "img2b", "img10"), names);
        NumericalStringComparator comparator = new NumericalStringComparator();
        // Both digit runs, of 20 and 21 digits, exceed the range of a long, yet they still order
        // by magnitude.
        assertTrue(comparator.compare("n99999999999999999999", "n100000000000000000000") < 0);
        // Runs with equal values but different leading zeros do not compare as equal.
        assertTrue(comparator.compare("a01b2", "a1b02") != 0);
    }

    @Test
    public void numberAndByteHelpers() {
        // The arguments are value, minimum and maximum, so 9 is clamped into 0..5 and gives 5.
        assertEquals(5, MathUtilities.between(9, 0, 5));
        // In double arithmetic 0.1 + 0.2 is 0.30000000000000004, so equivalent has to allow a
        // small tolerance.
        assertTrue(MathUtilities.equivalent(0.1 + 0.2, 0.3));
        assertFalse(MathUtilities.isFiniteNumber(Double.NaN));
        // (1 + 2 + 3) / 3 = 2.
        assertEquals(2, MathUtilities.average(new int[] { 1, 2, 3 }));
        byte[] bytes = { 0x34, 0x12, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
        // The bytes are read little-endian, so 0x34 then 0x12 give 0x1234.
        assertEquals(0x1234, ByteConverter.byteToShort(bytes, 0));
        // Four 0xff bytes starting at offset 4 form the signed int -1.
        assertEquals(-1, ByteConverter.byteToInteger(bytes, 4));
        // 0x3c00 is IEEE half precision with sign 0, exponent 15 (equal to the bias) and mantissa
        // 0, which is exactly 1.0.
        assertEquals(1.0f, ByteConverter.halfToFloat((short) 0x3c00), 0);
        // The byte 0xff is -1 as a signed byte, but 255 when read unsigned.
        assertEquals(255, ByteConverter.unsignedByteToInt((byte) 0xff));
    }

    @Test
    public void dateRanges() {
        // With quantity 0, "ThisMonth" covers the current calendar month.
        DateRange month = DateRange.create("ThisMonth", 0, null, null);
        Calendar end = new GregorianCalendar();
        end.setTime(month.getEnd());
        // getActualMaximum follows the month's real length, so the end falls on the last day
        // whether that is the 28th or the 31st.
        assertEquals(end.getActualMaximum(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.MINUTE));
        Calendar start = new GregorianCalendar();
        start.setTime(month.getStart());
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));

        // "LastDays" with quantity 2 starts at midnight two days back and keeps 2 as its quantity.
        DateRange days = DateRange.create("LastDays", 2, null, null);
        assertEquals(DateRange.startOfDay(-2), days.getStart());
        assertEquals(2, days.getQuantity());

        Locale locale = Locale.getDefault();
        // Germany starts its week on Monday, which shows whether the week range follows the
        // locale's first day.
        Locale.setDefault(Locale.GERMANY);
        try {
            DateRange week = DateRange.create("ThisWeek", 0, null, null);
            start.setTime(week.getStart());
            // The week still starts on Sunday under the German locale.
            assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
            // The range is 7 days of 86,400,000 ms minus 1 ms, so its end is the last millisecond
            // of the week.
            assertEquals(7 * 24 * 3600 * 1000L - 1, week.getEnd().getTime() - week.getStart().getTime());
        } finally {
            // Restoring the saved locale keeps the German setting out of later tests in the same
            // JVM.
            Locale.setDefault(locale);
        }
    }
}
