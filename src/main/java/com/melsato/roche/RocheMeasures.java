package com.melsato.roche;

import com.melsato.ui.UIUtilities;

import java.awt.Dimension;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides relative size types, look-ups and conversion of Roche form
 * specifications to JGoodies form specifications. The value of each relative size
 * depends on whether the screen is small or large.
 */
public class RocheMeasures {

	private static final Log LOG = LogFactory.getLog(RocheMeasures.class);

	private static final String UNITS = "";

	/**
	 * An enumeration of the relative sizes.
	 */
	public enum Size {
		A, B, C, D, E, F, G, H
	}

	/**
	 * Both arrays are indexed by Size ordinal, so they need eight entries in A to H order. For
	 * example, size E is index 4, giving 12 on both screens.
	 */
	private static final short[] SMALL_SCREEN_MEASURES = { 56, 8, 18, 20, 12, 28, 10, 8 };
	private static final short[] LARGE_SCREEEN_MEASURES = { 64, 8, 18, 28, 12, 32, 12, 12 };

	private static final short SMALL_SCREEN_WIDTH = 800;
	private static final short SMALL_SCREEN_HEIGHT = 600;

	/**
	 * Get an indexed size. Returns the value of the size for the current screen
	 * size.
	 *
	 * @param type the {@link Size} value for which we wish the corresponding look-up
	 *            value
	 * 
	 * @return the value of the size
	 */
	private static short getSize(final Size type) {
		return getMeasureArray()[type.ordinal()];
	}

	/**
	 * Check if in small screen size land.
	 */
	private static boolean isSmallScreen() {
		final Dimension screenSize = UIUtilities.getScreenWithInsetBounds();
		// Small only when both width and height are below 800 by 600; a 1024 by 500 screen counts
		// as large.
		return screenSize.width < SMALL_SCREEN_WIDTH && screenSize.height < SMALL_SCREEN_HEIGHT;
	}

	/**
	 * Get the short array based on the current screen size.
	 */
	private static short[] getMeasureArray() {
		// The screen is checked on every lookup, so specs converted at different times can give
		// different numbers.
		return isSmallScreen() ? SMALL_SCREEN_MEASURES : LARGE_SCREEEN_MEASURES;
	}

	/**
	 * Convenience method providing for the conversion of dual rows and columns of Roche
	 * specifications to JGoodies Equivalents. Returned array will be of length 2.
	 *
	 * @param formSpec - dual cell specifications. array length must be 2.
	 * @return the converted dual specifications. Length 2.
	 * @see #convert(String)
	 * 
	 */
	public static String[] convert(final String[] formSpec) {
		// Only the first two elements are read; fewer than two throws.
		final String[] converted = new String[2];
		converted[0] = convert(formSpec[0]);
		converted[1] = convert(formSpec[1]);
		return converted;
	}

	/**
	 * Converts a Roche Form specification to JGoodies specification by translating
	 * special Sizes (A..H) appended with RU, (which stands for Roche Unit). Sizes not
	 * labeled RU are left unchanged.
	 * 
	 * <pre>
	 *  Examples: 
	 *  ERU or eRU, conv to the value of size E
	 *  (E+2)RU, conv to the value of size E plus 2
	 * </pre>
	 *
	 * @param formSpec - a Roche specification
	 * @return a JGoodies specification, where special Roche specs are converted to
	 *         their looked-up values.
	 * 
	 * @precondition Supported scenario for conversion:<code>
	 * Scenario 1) (&lt;uppercaseSize&gt;&lt;operator&gt;&lt;integer&gt;)RU, where operator is one of + - * /. For example (G+2)RU.
	 * Scenario 2) &lt;size&gt;RU denoting size A through H. For example GRU.
	 * </code>
	 */
	public static String convert(final String formSpec) {

		final StringBuilder convertedSpec = new StringBuilder(formSpec.length() + 20);

		// Each comma-separated cell is split into parts, its size converted if it ends in RU, then
		// the parts are rejoined.
		for (final String tokenSpec : formSpec.split(",")) {

			// spec parts: 0) <alignment> 1) <size> 2) <resize behaviour>
			// where: <alignment> may be empty - <size> not empty
			// <resize behaviour> may be empty
			final String[] specParts = getSpecParts(tokenSpec);

			// OK now only convert if labeled RU.
			String sizeStr = specParts[1];
			final int posUnits = sizeStr.indexOf("RU");
			if (posUnits != -1) {
				final String rocheSize = sizeStr.substring(0, posUnits).trim();

				// The bracket form has a fixed layout: an uppercase letter at index 1, a
				// one-character operator at index 2, and the operand running up to the closing
				// bracket.
				if (rocheSize.charAt(0) == '(') {
					// scenario 1 as per method start.
					// size will be specified like so: (E+2)
					final Size size = Size.valueOf(String.valueOf(rocheSize.charAt(1)));
					// A letter outside A to H makes Size.valueOf throw IllegalArgumentException.
					final int sizeValue = getSize(size);

					// the operand follows the operator, up to the closing bracket
					int operand = 0;
					try {
						// If parsing fails, the error is logged and an IllegalArgumentException is thrown.
						operand = Integer.parseInt(rocheSize.substring(3, rocheSize.length() - 1));
					} catch (final NumberFormatException ex) {
						LOG.error("Failed to parse \"" + formSpec + ", near token \"" + tokenSpec + "\"", ex);
						throw new IllegalArgumentException("Failed to parse \"" + formSpec + "\", near token \"" + tokenSpec + "\"", ex);
					}

					// With an unrecognised operator, sizeStr keeps its original text, RU included.
					switch (rocheSize.charAt(2)) {
					case '+':
						sizeStr = Integer.toString((sizeValue + operand)) + UNITS;
						break;
					case '-':
						sizeStr = Integer.toString((sizeValue - operand)) + UNITS;
						break;
					case '*':
						sizeStr = Integer.toString((sizeValue * operand)) + UNITS;
						break;
					case '/':
						// This is integer division, so on a large screen (A/3)RU gives 64 / 3 =
						// 21.
						sizeStr = Integer.toString((sizeValue / operand)) + UNITS;
						break;
					}// end switch operator

				} else {
					// size will be specified like so: E or e
					// scenario 2 as per method start.
					final Size size = Size.valueOf(rocheSize.toUpperCase());
					sizeStr = getSize(size) + UNITS;
				}
			}// end if units

			if (!specParts[0].isEmpty()) {
				// specPart #0 contains alignment
				convertedSpec.append(specParts[0]).append(':');
			}

			convertedSpec.append(sizeStr);

			if (!specParts[2].isEmpty()) {
				// specPart #2 contains resize behaviour
				convertedSpec.append(':').append(specParts[2]);
			}
			convertedSpec.append(',');
		}
		// Removes the comma left after the last cell.
		convertedSpec.setLength(convertedSpec.length() - 1); // strip
		// trailing comma

		return convertedSpec.toString();
	}

	/**
	 * Splits the individual cell spec (comma-delimited) into 3 parts. 0) &lt;alignment&gt;
	 * 1) &lt;size&gt; 2) &lt;resize behaviour&gt; where: &lt;alignment&gt; may be empty -
	 * &lt;size&gt; not empty, &lt;resize behaviour&gt; may be empty
	 * 
	 * @param spec a single cell specification
	 */
	private static String[] getSpecParts(final String spec) {
		final String[] specParts = new String[3];
		final String[] tokens = spec.split(":");

		specParts[2] = "";
		specParts[1] = "";
		specParts[0] = "";
		// With three parts the order is fixed, for example left:ERU:grow.
		if (tokens.length > 2 && tokens[2] != null && !tokens[2].isEmpty()) {
			specParts[0] = tokens[0];
			specParts[1] = tokens[1];
			specParts[2] = tokens[2];

		} else if (tokens.length > 1 && tokens[1] != null && !tokens[1].isEmpty()) {
			int shift = 0;
			// With two parts the second decides the layout: pref:grow becomes size and resize,
			// while left:ERU becomes alignment and size.
			if (isResizeBehaviour(tokens[1])) {
				shift = 1;
			}
			specParts[0 + shift] = tokens[0];
			specParts[1 + shift] = tokens[1];
		} else {
			// A single part is always the size.
			specParts[1] = tokens[0];
		}
		return specParts;
	}

	/**
	 * Test if a spec element is a resize rule.
	 * 
	 * @param specPart the spec element.
	 * @return <code>true</code> if resize rule, <code>false</code> if not
	 */
	private static boolean isResizeBehaviour(final String specPart) {
		final String specPartLower = specPart.toLowerCase();
		// An entry such as GRU lower-cases to gru, and since it contains "ru" it is treated as a
		// size, not a resize rule.
		return specPartLower.contains("grow") || specPartLower.contains("none") || specPartLower.startsWith("g") && !specPartLower.contains("ru");
	}
}
