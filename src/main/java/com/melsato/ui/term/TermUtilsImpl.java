/*
 * Measures a character cell from the width of 'a' and the font's line height, and counts a line's
 * text length plus its ending's length.
 */
package com.melsato.ui.term;

import com.melsato.LineEnding;
import com.melsato.Pair;

import java.awt.Dimension;
import java.awt.FontMetrics;

public final class TermUtilsImpl implements TermUtils {

	public Dimension getCharacterDimension(FontMetrics fm) {
		// TODO: Improve!
		int w = fm.charWidth('a');
		int h = fm.getHeight();
		return new Dimension(w,h);
	}

	public int getFullLineLength(Pair<String, LineEnding> lineWithEnding) {
		return
			lineWithEnding.getFirst().length()
			+ lineWithEnding.getSecond().getLength();
	}
}
