/*
 * Table model fed with data, column header and row header arrays. The data accessors take indexes
 * that skip the leading label column.
 */
package com.melsato.ui.table;

import javax.swing.table.TableModel;

public interface RowHeaderTableModelInterface extends TableModel {
	void setData(Object data);

	void setColHeaderData(Object colHeader);

	void setRowHeaderData(Object rowHeader);

	Object getColInfo(int col);

	Object getRowInfo(int row);

	int getDataColumnCount();

	Object getDataValueAt(int row, int col);

	void setDataValueAt(Object value, int row, int col);
}
