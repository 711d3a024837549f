package com.melsato.ui.table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The heart of the FlipScrollPane. Adds a orientation to the original JRowHeaderModel. The wonder of this is that
 * rowHeaders maybe generic enough to be the data for flipped columns.
 */
public class FlipTableModel extends RowHeaderTableModel implements FlipTableModelInterface {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * RowColumn matches the base class layout, with rows from rowH and columns from colH.
	 */
	private FlipOrientation orientation = FlipOrientation.RowColumn;

	@Override
	public void setOrientation(FlipOrientation orientation) {
		this.orientation = orientation;
		// A structure change makes listening tables rebuild their columns for the new orientation.
		fireTableStructureChanged();
	}

	@Override
	public FlipOrientation getOrientation() {
		return orientation;
	}

	/**
	 * The getColInfo and getRowInfo only make sense in the scope of this class. Only methods with JRowHeaderScrollPane
	 * should reference it directly. The col/row is based on the "visible" table.
	 */
	@Override
	public Object getColInfo(int col) {
		// In ColumnRow the visible columns come from rowH, so headers are row header entries.
		if (orientation == FlipOrientation.ColumnRow) {
			/** test if in range */
			if (col >= rowH.length) {
				log.error("getColInfo error col:" + col);
				return null;
			}
			return rowH[col];
		}
		/** test if in range */
		if (col >= colH.length) {
			log.error("getColInfo error col:" + col);
			return null;
		}
		return colH[col];
	}

	@Override
	public Object getRowInfo(int row) {
		if (orientation == FlipOrientation.ColumnRow) {
			/** test if in range */
			if (row >= colH.length) {
				log.error("getRowInfo error row:" + row);
				return null;
			}
			return colH[row];
		}
		/** test if in range */
		if (row >= rowH.length) {
			log.error("getRowInfo error row:" + row);
			return null;
		}
		return rowH[row];
	}

	@Override
	public int getRowCount() {
		// Flipped, each data column is a row: colH holds one entry more than there are data
		// columns. A null array counts as zero rows.
		if (orientation == FlipOrientation.ColumnRow) {
			if (colH == null) {
				return 0;
			}
			return colH.length - 1;
		}
		if (rowH == null) {
			return 0;
		}
		return rowH.length;
	}

	@Override
	public int getColumnCount() {
		// Flipped, each row is a data column, plus the label column. A null array counts as
		// zero.
		if (orientation == FlipOrientation.ColumnRow) {
			if (rowH == null) {
				return 0;
			}
			return rowH.length + 1;
		}
		if (colH == null) {
			return 0;
		}
		return colH.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		/** column 0 is the row label column */
		if (col == 0) {
			// The label column shows colH entries when flipped.
			return (orientation == FlipOrientation.ColumnRow) ? colH[row] : rowH[row];
		}
		int dcol = col - 1;
		// ColumnRow transposes: visible cell (row, k) reads data[k-1][row], while RowColumn reads
		// data[row][k-1].
		return (orientation == FlipOrientation.ColumnRow) ? data[dcol][row] : data[row][dcol];
	}

	@Override
	public String getColumnName(int col) {
		/** we sub one for the row label column */
		if (col == 0) {
			return (orientation == FlipOrientation.ColumnRow) ? "CH as RH" : "RH as RH";
		}
		int dcol = col - 1;
		// Flipped data column names are the row header text with an "f" suffix.
		return (orientation == FlipOrientation.ColumnRow) ? (rowH[dcol].toString() + "f") : colH[dcol].toString();
	}
}
