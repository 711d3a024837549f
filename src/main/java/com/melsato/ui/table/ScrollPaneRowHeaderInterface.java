/*
 * Scroll pane around a table with a fixed row header column; renderers and the editor are stored
 * and applied to columns as they are built.
 */
package com.melsato.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface ScrollPaneRowHeaderInterface {
	void setData(RowHeaderTableModelInterface model);

	void setDataCellRenderer(TableCellRenderer tableCellRenderer);

	void setDataCellEditor(TableCellEditor tableCellEditor);

	void setColumnHeaderRenderer(TableCellRenderer tableCellRenderer);

	void setRowHeaderRenderer(RowHeaderRendererInterface rowHeaderRenderer);

	JTable getTable();

	/**
	 * Only stored here; the next setData applies it to both the main table and the header table.
	 */
	void setRowHeight(int rowHeight);
}
