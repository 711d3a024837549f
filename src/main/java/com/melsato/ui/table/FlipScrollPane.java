package com.melsato.ui.table;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JScrollPane subclass that encapsulates a JTable that inserts a rowHeader based on an Object[] rowHeader and can
 * flip the rows/columns based on YES! another Object[] rowHeader! Yes, what was once the row header, becomes the
 * column header and vice versa.
 *
 * By default a FlipTableModel is used an not null.
 */
public class FlipScrollPane extends ScrollPaneRowHeader implements FlipScrollPaneInterface {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Starts as a FlipTableModel so orientation queries work before setData. This pane attaches no
	 * listener to it until setData.
	 */
	private FlipTableModelInterface flipModel = new FlipTableModel();

	private TableModelListener modelListener;

	/**
	 * Since this is a flipable table, you need two components to put in the upper left corner, one for the "flipped"
	 * layout and one for the "unflipped" or normal layout. If the same component is used in both layouts (ID'd by the
	 * same String) then the same component is used and each flip swaps it. If two different components are used then one
	 * representing "flip" and one representing unflipped is used. If you only specify one component it is always
	 * present, but you can flip with the component.
	 */

	private JComponent flippedCC;

	private JComponent unflippedCC;

	private String flippedCCLocation = JScrollPane.UPPER_LEFT_CORNER;

	private String unflippedCCLocation = JScrollPane.UPPER_LEFT_CORNER;

	public FlipScrollPane() {
		tcmMain = createTableColumnModel(flipModel);
		table = new JTable();
		table.setName(getClass().getName());
		// Header width is forced to the table's current width whenever the header is sized.
		JTableHeader jth = new JTableHeader() {
			@Override
			public void setSize(Dimension d) {
				Dimension td = table.getSize();
				d.width = td.width;
				super.setSize(d);
			}
		};
		table.setTableHeader(jth);
		table.setModel(flipModel);
		table.setColumnModel(tcmMain);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Columns are added only by explicit createDefaultColumnsFromModel calls, and the custom
		// column model drops the label column.
		table.setAutoCreateColumnsFromModel(false);
		setViewportView(table);
		setBorder(BorderFactory.createEmptyBorder());
	}

	/** Update the data from the supplied table model representing the underlying data. */
	@Override
	public void setData(FlipTableModelInterface flipModel) {
		if (modelListener != null) {
			this.flipModel.removeTableModelListener(modelListener);
		}
		this.flipModel = flipModel;
		// The listener is moved from the previous model to the given model. Without it, orientation changes
		// would not rebuild columns.
		addModelListener();
		table.setModel(this.flipModel);
		// Must follow setModel, because the row header table is built from table.getModel().
		setJSPRowHeader(table);

		// A fresh column model is needed because its skip-first flag is used up after one build.
		tcmMain = createTableColumnModel(this.flipModel);
		table.setColumnModel(tcmMain);
		table.createDefaultColumnsFromModel();
		// The corner component for the current orientation is set at the location the corner
		// setters were given.
		if (flipModel.getOrientation() == FlipOrientation.ColumnRow) {
			// rotated to column/row
			// if there is a component in up-left and
			// just one corner component specified 'flip',
			// then set it to "flipped" cc.
			// row column will never get set if this is the case.
			// if row column is selected, then the corner component
			// will be blank.
			// You can "select" row column from the "flipped"-corner
			// component, but it will never be shown if it is the specified
			// as the unflipped-corner component
			setCorner(flippedCCLocation, flippedCC);
		} else {
			setCorner(unflippedCCLocation, unflippedCC);
		}
	}

	/**
	 * @todo this needs to do more work, update the preferred size and possibly other stuff.
	 */
	@Override
	public void setOrientation(FlipOrientation orientation) {
		// fireTableStructureChanged sends an UPDATE event, and the listener added in setData turns
		// it into a column and corner rebuild.
		flipModel.setOrientation(orientation);
	}

	@Override
	public FlipOrientation getOrientation() {
		return flipModel.getOrientation();
	}

	@Override
	public void setFlippedCornerComponent(JComponent fcc, String loc) {
		flippedCC = fcc;
		flippedCCLocation = loc;
		// Only buttons get a flip action. Each call adds another listener to the button unless it
		// is already the unflipped component.
		if (fcc instanceof JButton && fcc != unflippedCC) {
			JButton flipB = (JButton) fcc;
			flipB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// Locations are read at click time. With one shared corner a click toggles;
					// with separate corners it always selects ColumnRow.
					if (flippedCCLocation.equals(unflippedCCLocation)) {
						setOrientation(getOrientation().flip());
					} else {
						setOrientation(FlipOrientation.ColumnRow);
					}

				}
			});
		}
		updateCorner();
	}

	@Override
	public void setUnflippedCornerComponent(JComponent component, String loc) {
		unflippedCC = component;
		unflippedCCLocation = loc;
		if (component instanceof JButton && component != flippedCC) {
			JButton flipB = (JButton) component;
			flipB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					if (flippedCCLocation.equals(unflippedCCLocation)) {
						setOrientation(getOrientation().flip());
					} else {
						setOrientation(FlipOrientation.RowColumn);
					}
				}
			});
		}
		updateCorner();
	}

	private void updateCorner() {
		/**
		 * if the corner components are located in the same corner .. hmm .. it has to be handled by whomever listens to
		 * the cc. Fcc does not know what state unflipped is
		 */
		/** just set one corner. If a user desires to see that change they can. */
		if (flippedCCLocation.equals(unflippedCCLocation)) {
			// With a shared location, only the component for the current orientation is shown
			// there.
			if (flipModel.getOrientation() == FlipOrientation.ColumnRow) {
				// rotated to column/row
				// if there is a component in up-left and
				// just one corner component specified 'flip',
				// then set it to "flipped" cc.
				// row column will never get set if this is the case.
				// if row column is selected, then the corner component
				// will be blank.
				// You can "select" row column from the "flipped"-corner
				// component, but it will never be shown if it is the specified
				// as the unflipped-corner component
				setCorner(flippedCCLocation, flippedCC);
			} else {
				setCorner(unflippedCCLocation, unflippedCC);
			}
		} else {
			/** when the "flipped" and "unflipped" corner components are different */
			setCorner(flippedCCLocation, flippedCC);
			setCorner(unflippedCCLocation, unflippedCC);
		}
	}

	private void addModelListener() {
		modelListener = new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent tme) {
				// Any UPDATE rebuilds the column model, including cell updates and structure
				// changes.
				if (tme.getType() == TableModelEvent.UPDATE) {

					// Widths are saved by view index before the rebuild replaces every
					// TableColumn.
					int colWidth[] = new int[table.getColumnCount()];

					for (int i = 0; i < table.getColumnCount(); i++) {
						int cw = table.getColumnModel().getColumn(i).getWidth();
						colWidth[i] = cw;
					}

					TableColumnModel tcm = createTableColumnModel(flipModel);
					table.setColumnModel(tcm);
					table.createDefaultColumnsFromModel();
					// update column width
					int colCount = table.getColumnCount();
					// Widths come back only for the smaller count: 5 old and 3 new restores 0 to
					// 2; 3 old and 5 new leaves 3 and 4 at defaults.
					if (colCount > colWidth.length) {
						colCount = colWidth.length;
					}
					for (int i = 0; i < colCount; i++) {
						int cw = colWidth[i];
						table.getColumnModel().getColumn(i).setPreferredWidth(cw);
					}
					// update corner
					updateCorner();
				} else if (tme.getType() == TableModelEvent.INSERT) {
					// Inserts and deletes are only logged and do not rebuild columns.
					log.debug("insert:" + tme.getFirstRow() + ":" + tme.getColumn());
				} else if (tme.getType() == TableModelEvent.DELETE) {
					log.error("TME delete:" + tme.getFirstRow() + ":" + tme.getColumn());
				}
			}
		};
		flipModel.addTableModelListener(modelListener);
	}
}
