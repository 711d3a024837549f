package com.melsato.ui.table;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Based on viewport such that when the viewport changes the JRowHeaderPane must get updated. Remember to do renderers
 * for header and data, editor for data and sorter.
 *
 * By default a RowHeaderTableModel is used an not null and there is no RowHeaderRenderer.
 * 
 */
public class ScrollPaneRowHeader extends JScrollPane implements ScrollPaneRowHeaderInterface {
	/**
	 * Row height in pixels, applied to both main and header tables so their rows line up.
	 */
	private static final int ROW_HEIGHT = 30;

	private RowHeaderTableModelInterface rowHeaderTableModel = new RowHeaderTableModel();
	protected JTable table;
	/** main table columnModel */
	protected TableColumnModel tcmMain;
	/** table columnModel for the row header pane */
	private TableColumnModel rowHeaderModel;
	private TableCellEditor dataCellEditor;
	private TableCellRenderer dataCellRenderer;
	private TableCellRenderer columnHeaderRenderer;
	private RowHeaderRendererInterface rowHeaderRenderer;
	private int rowHeight = ROW_HEIGHT;

	public ScrollPaneRowHeader() {
		tcmMain = createTableColumnModel(rowHeaderTableModel);
		table = new JTable(rowHeaderTableModel, tcmMain);
		setViewportView(table);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Columns appear only through explicit createDefaultColumnsFromModel calls, so the label
		// column is always skipped.
		table.setAutoCreateColumnsFromModel(false);
	}

	/**
	 * Allow access to tune JTable (or JTableHeader, etc.,) directly by the user.
	 */
	@Override
	public JTable getTable() {
		return table;
	}

	@Override
	public void setRowHeight(int rowHeight) {
		// Only stored. It takes effect at the next setJSPRowHeader, which setData calls.
		this.rowHeight = rowHeight;
	}

	/**
	 * Update the data from the supplied table model representing the underlying data.
	 */
	@Override
	public void setData(RowHeaderTableModelInterface model) {
		rowHeaderTableModel = model;
		// Must precede setJSPRowHeader, which builds the header table from table.getModel().
		table.setModel(rowHeaderTableModel);
		setJSPRowHeader(table);

		/**
		 * now set the columnModel .. it skips the extra first column that is the row label
		 */
		tcmMain = createTableColumnModel(rowHeaderTableModel);
		// The column model must be in place before columns are created, or the label column would
		// not be skipped.
		table.setColumnModel(tcmMain);
		table.createDefaultColumnsFromModel();

		/** Make sure the scroll pane can see everything via height change */
		Dimension d = table.getPreferredSize();
		// Width is kept and height gets two extra rows: 10 rows at 30 gives 300 + 60 = 360.
		Dimension d2 = new Dimension(getPreferredSize().width, d.height + (2 * rowHeight));
		setPreferredSize(d2);
	}

	/**
	 * Since all a user has to do is supply an array of Object[Object[]] set the cell renderer on the columns. It just
	 * makes for cleaner code to do it like this instead of something like:
	 * jrhsp.getTable().getTableHeader().DefaultRenderer.
	 */
	@Override
	public void setDataCellRenderer(TableCellRenderer tableCellRenderer) {
		// Applied only as columns are added, so it must be set before setData.
		dataCellRenderer = tableCellRenderer;
	}

	/**
	 * Since all a user has to do is supply an array of Object[Object[]] set the cell editor on the columns. It just
	 * makes for cleaner code to do it like this instead of something like:
	 * jrhsp.getTable().getTableHeader().DefaultEditor.
	 */
	@Override
	public void setDataCellEditor(TableCellEditor tableCellEditor) {
		dataCellEditor = tableCellEditor;
	}

	/**
	 * Since all a user has to do is supply an array of Object[Object[]] set the cell renderer on the columns. It just
	 * makes for cleaner code to do it like this instead of something like:
	 * jrhsp.getTable().getTableHeader().DefaultRenderer.
	 */
	@Override
	public void setColumnHeaderRenderer(TableCellRenderer tableCellRenderer) {
		columnHeaderRenderer = tableCellRenderer;
	}

	@Override
	public void setRowHeaderRenderer(RowHeaderRendererInterface rowHeaderRenderer) {
		this.rowHeaderRenderer = rowHeaderRenderer;
		// Also hands the renderer the main table. A null argument throws NullPointerException
		// here.
		rowHeaderRenderer.setTable(table);
	}

	/**
	 * Column model for the row header table that only allows 1 column.
	 */
	TableColumnModel createTCM_RH() {
		// Keeps only the first added column, which is model column 0, the row label. All later
		// columns are ignored.
		TableColumnModel tcmrh = new DefaultTableColumnModel() {
			/** load the rowlabel column just once for the row model */
			private boolean first = true;

			@Override
			public void addColumn(TableColumn tableColumn) {
				if (first) {
					/** make the "extra" column not resizeable */
					tableColumn.setMaxWidth(tableColumn.getPreferredWidth());
					/** can set the single rh cell rendering here */
					if (rowHeaderRenderer != null) {
						tableColumn.setCellRenderer(rowHeaderRenderer);
					}
					super.addColumn(tableColumn);
					first = false;
				}
			}
		};
		return tcmrh;
	}

	/**
	 * Create a subclassed TableColumnModel that skips the "actual" 0 column which is the rowLabel column, fixed in size
	 * and distinctly for labels. Actually, the user will never deal with this since the only effect will be on the
	 * TableModel not the TableColumnModel
	 *
	 * @param modelm
	 *            the RowHeaderTableModel to use for those nasty col headers.
	 */
	TableColumnModel createTableColumnModel(final RowHeaderTableModelInterface modelm) {
		return new DefaultTableColumnModel() {
			/** load the rowlabel column just once */
			private boolean first = true;

			@Override
			public void addColumn(TableColumn tc) {
				// Relies on createDefaultColumnsFromModel adding model columns in order, so the
				// first one added is the label column.
				if (first) {
					first = false;
					return;
				}
				/** default renderer for cells */
				if (dataCellRenderer != null) {
					tc.setCellRenderer(dataCellRenderer);
				}
				/** default editor for cells */
				if (dataCellEditor != null) {
					tc.setCellEditor(dataCellEditor);
				}
				/** default renderer for column headers */
				if (columnHeaderRenderer != null) {
					tc.setHeaderRenderer(columnHeaderRenderer);
				}
				// The count before adding gives the data index: model column 3 arrives with 2
				// columns added and gets getColInfo(2).
				int colc = getColumnCount();
				tc.setHeaderValue(modelm.getColInfo(colc));
				super.addColumn(tc);
			}
		};
	}

	/**
	 * Take the passed in JTable and put a row header table for it into the row header viewport of this scroll pane.
	 */
	public void setJSPRowHeader(JTable table) {
		rowHeaderModel = createTCM_RH();
		// The header table shares the model, so its rows match the main table's rows.
		JTable headerTable = new JTable(table.getModel(), rowHeaderModel);
		headerTable.createDefaultColumnsFromModel();
		headerTable.setColumnSelectionAllowed(false);
		headerTable.setCellSelectionEnabled(false);
		/** same row height in both tables keeps the rows aligned */
		table.setRowHeight(rowHeight);
		headerTable.setRowHeight(rowHeight);
		/** small adjustment to keep the rows aligned */
		JViewport viewport = new JViewport() {
			@Override
			public void setViewPosition(Point p) {
				// Scrolling the header viewport also moves the main viewport to the same y,
				// keeping its x.
				super.setViewPosition(p);
				Point jspvpp = new Point();
				jspvpp.x = getViewport().getViewPosition().x;
				jspvpp.y = p.y;
				getViewport().setViewPosition(jspvpp);
			}
		};
		viewport.setView(headerTable);
		/** allow for all the cells to show */
		viewport.setPreferredSize(headerTable.getMaximumSize());
		// Columns keep their own widths and the pane scrolls horizontally instead of squeezing
		// them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeader(viewport);
	}
}
