/*
 * Cell renderer for the row header column, given the main table it serves.
 */
package com.melsato.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public interface RowHeaderRendererInterface extends TableCellRenderer {
	void setTable(JTable table);
}
