package com.melsato.ui.table;

/**
 * Enumeration of JTable Row/Column/Corner orientations.
 * flip(), switches between the two possible values.
 */
public enum FlipOrientation {
	RowColumn, ColumnRow;

	/**
	 * Returns the other constant, so flipping twice gives back the starting orientation.
	 */
	public FlipOrientation flip() {
		return (this == RowColumn) ? ColumnRow : RowColumn;
	}
}
