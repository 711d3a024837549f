/*
 * Table model whose rows and columns swap according to a stored orientation.
 */
package com.melsato.ui.table;

public interface FlipTableModelInterface extends RowHeaderTableModelInterface {
	void setOrientation(FlipOrientation orientation);

	FlipOrientation getOrientation();
}
