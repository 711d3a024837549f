package com.melsato.ui.term;

import com.melsato.LineEnding;
import com.melsato.Pair;

import java.awt.Dimension;
import java.awt.FontMetrics;

/*
 * Exposes some of the algorithmic behavior of the term components.
 */
public interface TermUtils {
	/*
	 * Gets the dimension of the size of a character with a given
	 * font metrics.
	 */
	Dimension getCharacterDimension(FontMetrics fm);

	/*
	 * Get total possible length of the line pair.
	 */
	int getFullLineLength(Pair<String, LineEnding> lineWithEnding);
}
