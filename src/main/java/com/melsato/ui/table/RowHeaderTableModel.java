package com.melsato.ui.table;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RowHeaderTableModel extends AbstractTableModel implements RowHeaderTableModelInterface {

	private final Log log = LogFactory.getLog(getClass());
	/** data array */
	protected Object[][] data;
	/** column headers array */
	protected Object[] colH;
	/** row headers array */
	protected Object[] rowH;

	@Override
	public void setData(Object d) {
		// Requires an Object[][]; anything else throws ClassCastException. The array itself is
		// stored, not a copy.
		data = (Object[][]) d;
	}

	@Override
	public void setColHeaderData(Object ch) {
		colH = (Object[]) ch;
	}

	@Override
	public void setRowHeaderData(Object rh) {
		rowH = (Object[]) rh;
	}

	/**
	 * The getColInfo and getRowInfo only make sense in the scope of this class. Only methods with JRowHeaderScrollPane
	 * should reference it directly.
	 */
	@Override
	public Object getColInfo(int col) {
		/** test if in range */
		if (col >= colH.length) {
			log.error("getColInfo error col:" + col);
			return null;
		}
		return colH[col];
	}

	@Override
	public Object getRowInfo(int row) {
		/** test if in range */
		if (row >= rowH.length) {
			log.error("getRowInfo error row:" + row);
			return null;
		}
		return rowH[row];
	}

	/**
	 * The TableColumnModel is created by adding TableColumn's that align with the VISIBLE table. The TableModel must be
	 * made to match up with the TableColumnModel. But the TableModel is used by other objects to map the VISIBLE table
	 * to DB coords.
	 */
	@Override
	public int getDataColumnCount() {
		// Excludes the label column: colH of 4 entries gives 3 data columns.
		return getColumnCount() - 1;
	}

	/** The data in the 0th column is the RowHeader in the base class. */
	@Override
	public Object getDataValueAt(int row, int col) {
		// Data column 0 is model column 1.
		return getValueAt(row, col + 1);
	}

	@Override
	public void setDataValueAt(Object o, int row, int col) {
		// AbstractTableModel.setValueAt does nothing, so a value is stored only if a subclass
		// overrides setValueAt.
		setValueAt(o, row, col + 1);
	}

	/**
	 * One row per row header entry.
	 */
	@Override
	public int getRowCount() {
		// Null arrays count as empty, so the model is valid before any data is set.
		if (rowH == null) {
			return 0;
		}
		return rowH.length;
	}

	/**
	 * Based on the set colH, these are the data columns + 1 for the named "extra" column.
	 */
	@Override
	public int getColumnCount() {
		if (colH == null) {
			return 0;
		}
		// Model column k (k >= 1) takes its header from colH[k-1], so colH holds one entry more
		// than there are data columns.
		return colH.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		/** column 0 is the row label column */
		if (col == 0) {
			return rowH[row];
		}
		int dcol = col - 1;
		return data[row][dcol];
	}

	@Override
	public String getColumnName(int col) {
		/** we sub one for the row label column */
		if (col == 0) {
			return "RH as RH";
		}
		int dcol = col - 1;
		return colH[dcol].toString();
	}
}
