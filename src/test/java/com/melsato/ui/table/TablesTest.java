/*
 * Exercises the table helpers with small fixed data. It covers a scroll pane that shows row labels
 * in a separate header table, one that swaps rows and columns on a corner button, a status list
 * with wrapped text and level icons, a list model seen as a one-column table, and the sorter that
 * maps view rows onto model rows. Sorting tests push changes through the underlying
 * DefaultTableModel and read them back in view order through the column helper, checking both the
 * mapping and the events the sorter passes on.
 */
package com.melsato.ui.table;

import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.ui.table.sorter.TableSorterColumnHeaderRenderer;
import com.melsato.ui.table.sorter.TableSorterImpl;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Row-header, flippable, status and list tables, and the sorting model. */
public class TablesTest {

    /**
     * Two data rows of three values with a label per row. Four column headers are given for three
     * data columns.
     */
    private static FlipTableModel flipModel() {
        FlipTableModel model = new FlipTableModel();
        model.setData(new Object[][] { { 1, 2, 3 }, { 4, 5, 6 } });
        model.setRowHeaderData(new Object[] { "r1", "r2" });
        model.setColHeaderData(new Object[] { "c1", "c2", "c3", "" });
        return model;
    }

    @Test
    public void rowHeaderTableShowsTheLabelsApart() throws Exception {
        onEdt(() -> {
            ScrollPaneRowHeader pane = new ScrollPaneRowHeader();
            RowHeaderTableModel model = new RowHeaderTableModel();
            model.setData(new Object[][] { { 1, 2, 3 }, { 4, 5, 6 } });
            model.setRowHeaderData(new Object[] { "r1", "r2" });
            model.setColHeaderData(new Object[] { "c1", "c2", "c3", "" });
            pane.setData(model);
            JTable table = pane.getTable();
            // The table shows only the three data columns, and the row labels go to the separate
            // row-header view.
            assertEquals(3, table.getColumnCount());
            assertEquals(6, table.getValueAt(1, 2));
            assertEquals("c1", table.getColumnName(0));
            JTable header = (JTable) pane.getRowHeader().getView();
            assertEquals("r2", header.getValueAt(1, 0));
            return null;
        });
    }

    @Test
    public void flippedTableIsTheTranspose() throws Exception {
        onEdt(() -> {
            FlipScrollPane pane = new FlipScrollPane();
            FlipTableModel model = flipModel();
            JButton flip = new JButton("flip");
            JButton unflip = new JButton("unflip");
            pane.setFlippedCornerComponent(unflip, JScrollPane.UPPER_LEFT_CORNER);
            pane.setUnflippedCornerComponent(flip, JScrollPane.UPPER_LEFT_CORNER);
            pane.setData(model);
            // Before flipping, the pane shows the unflipped corner. The test adds no listener, so
            // the pane itself is expected to wire the flip button's click.
            assertSame(flip, pane.getCorner(JScrollPane.UPPER_LEFT_CORNER));
            flip.doClick();
            assertEquals(FlipOrientation.ColumnRow, pane.getOrientation());
            // After flipping, the model counts three rows and three columns while the table shows
            // two columns, so the model's count holds one more column than the table displays.
            assertEquals(3, model.getRowCount());
            assertEquals(3, model.getColumnCount());
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 2; column++) {
                    // Transpose rule: flipped cell (row, column) is original cell (column, row),
                    // e.g. flipped (2, 1) is data[1][2], the 6 checked below.
                    assertEquals(model.data[column][row], model.getDataValueAt(row, column));
                }
            }
            JTable table = pane.getTable();
            assertEquals(2, table.getColumnCount());
            assertEquals(6, table.getValueAt(2, 1));
            // The old column headers become row labels, so flipped row 2 is labelled c3.
            assertEquals("c3", ((JTable) pane.getRowHeader().getView()).getValueAt(2, 0));
            assertSame(unflip, pane.getCorner(JScrollPane.UPPER_LEFT_CORNER));
            // The corner now shows the unflip button, and clicking it restores two rows and the
            // original cell positions.
            unflip.doClick();
            assertEquals(2, table.getRowCount());
            assertEquals(6, table.getValueAt(1, 2));
            return null;
        });
    }

    @Test
    public void statusListWrapsAndShowsLevels() throws Exception {
        FontMetrics metrics = new JLabel().getFontMetrics(new JLabel().getFont());
        // The width fits exactly "aaaa bbbb", so a third word wraps to a second line and a
        // trailing space adds no line.
        int width = metrics.stringWidth("aaaa bbbb");
        assertEquals(1, StatusTableJSP.calcLines("aaaa", metrics, width));
        assertEquals(2, StatusTableJSP.calcLines("aaaa bbbb cccc", metrics, width));
        assertEquals(2, StatusTableJSP.calcLines("aaaa bbbb cccc ", metrics, width));

        onEdt(() -> {
            StatusTableJSP status = new StatusTableJSP();
            StatusMessage error = new StatusMessage("Disk full");
            error.setLevel(StatusMessageInterface.Level.Error);
            StatusMessage unknown = new StatusMessage("Odd");
            unknown.setLevel(null);
            StatusMessage info = new StatusMessage("Run started");
            info.setLevel(StatusMessageInterface.Level.Info);
            status.setData(new StatusMessageInterface[] { error, unknown, info });
            JTable table = (JTable) status.getViewport().getView();
            assertEquals(3, table.getRowCount());
            assertEquals("Disk full", table.getValueAt(0, 1));
            // A message with a null level renders as "?" with no icon, while a known level gets an
            // icon and no text.
            JLabel level = (JLabel) table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
            assertEquals("?", level.getText());
            assertNull(level.getIcon());
            level = (JLabel) table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0);
            assertEquals(null, level.getText());
            assertTrue(level.getIcon() != null);
            return null;
        });
    }

    @Test
    public void listModelAsTable() throws Exception {
        final DefaultListModel list = new DefaultListModel();
        list.addElement("a");
        final ListTableModel model = new ListTableModel(list);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(events::add);
        // The element is added on the event thread. The empty second round trip runs after
        // anything the first left queued there, so the model's events arrive before the checks.
        onEdt(() -> { list.addElement("b"); return null; });
        onEdt(() -> null);
        assertEquals(2, model.getRowCount());
        assertEquals("b", model.getValueAt(1, 0));
        // The insert is reported at row 1, the index of the new element in the list.
        assertEquals(TableModelEvent.INSERT, events.get(0).getType());
        assertEquals(1, events.get(0).getFirstRow());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sorterKeepsItsMappingAndEvents() throws Exception {
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b", 2 }, { "c", 3 }, { "a", 1 } }, new Object[] { "name", "n" });
        DefaultListSelectionModel selection = new DefaultListSelectionModel();
        TableSorterImpl sorter = new TableSorterImpl(selection, data, new Comparator[2]);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        sorter.addTableModelListener(events::add);
        // Model row 1 holds "c". After sorting, "c" sits at view row 2, and the selection is
        // expected to follow it there.
        selection.setSelectionInterval(1, 1);
        sorter.sortByColumn(0, true, true);
        assertEquals(Arrays.asList("a", "b", "c"), column(sorter));
        assertEquals(2, selection.getMinSelectionIndex());
        // The first event the sort fires ends at row 2, the last view row.
        assertEquals(2, events.get(0).getLastRow());

        events.clear();
        // Rows added with the model's own insert events land in sorted position: "d" at the end,
        // and "aa" between "a" and "b".
        data.addRow(new Object[] { "d", 4 });
        data.insertRow(0, new Object[] { "aa", 0 });
        assertEquals(Arrays.asList("a", "aa", "b", "c", "d"), column(sorter));
        events.clear();
        // These rows go straight into the data vector with no row event, so only the full
        // data-changed event makes the sorter rebuild. "0" sorts first because digits precede
        // letters in character order.
        data.getDataVector().add(0, new java.util.Vector<Object>(Arrays.asList("0", 9)));
        data.getDataVector().add(new java.util.Vector<Object>(Arrays.asList("z", 9)));
        data.fireTableDataChanged();
        assertEquals(Arrays.asList("0", "a", "aa", "b", "c", "d", "z"), column(sorter));

        // Toggling the current sort column reverses the order, so "z" comes first and the
        // ascending flag clears.
        sorter.toggleSortByColumn(0);
        assertEquals("z", sorter.getValueAt(0, 0));
        assertTrue(!sorter.isOrderAscending());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unsortedSorterStaysUnsortedAndPassesOnHeaderChanges() {
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "a" }, { "c" } }, new Object[] { "name" });
        TableSorterImpl sorter = new TableSorterImpl(new DefaultListSelectionModel(), data, new Comparator[2]);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        sorter.addTableModelListener(events::add);
        // Editing a cell of an unsorted sorter leaves it unsorted.
        data.setValueAt("b", 1, 0);
        assertTrue(!sorter.isSorted());
        // Changing the column identifiers fires a structure change. The sorter passes it on with
        // the header-row marker, and its column count then follows the new two columns.
        data.setColumnIdentifiers(new Object[] { "name", "size" });
        assertEquals(TableModelEvent.HEADER_ROW, events.get(events.size() - 1).getFirstRow());
        assertEquals(2, sorter.getColumnCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sortedInsertReportsEveryRow() {
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b" }, { "d" } }, new Object[] { "name" });
        TableSorterImpl sorter = new TableSorterImpl(new DefaultListSelectionModel(), data, new Comparator[1]);
        sorter.sortByColumn(0);
        final List<TableModelEvent> inserts = new ArrayList<TableModelEvent>();
        sorter.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.INSERT) {
                inserts.add(e);
            }
        });
        // Model rows 2 and 3 are announced by one insert event. In sorted view "a" goes to row 0,
        // and then "c" goes to row 2 of a, b, d. The rows are not adjacent, so two separate
        // inserts are expected, in that order.
        data.getDataVector().add(new java.util.Vector<Object>(Arrays.asList("a")));
        data.getDataVector().add(new java.util.Vector<Object>(Arrays.asList("c")));
        data.fireTableRowsInserted(2, 3);
        assertEquals(Arrays.asList("a", "b", "c", "d"), column(sorter));
        assertEquals(2, inserts.size());
        assertEquals(0, inserts.get(0).getFirstRow());
        assertEquals(2, inserts.get(1).getFirstRow());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void headerRendererShowsTheSortArrow() throws Exception {
        onEdt(() -> {
            DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b" }, { "a" } }, new Object[] { "name" });
            JTable table = new JTable();
            TableSorterImpl sorter = new TableSorterImpl(table.getSelectionModel(), data, new Comparator[1]);
            table.setModel(sorter);
            TableSorterColumnHeaderRenderer renderer = new TableSorterColumnHeaderRenderer(sorter, table.getTableHeader());
            // Row -1 asks for the header cell, and with no sort yet there is no arrow icon.
            JLabel header = (JLabel) renderer.getTableCellRendererComponent(table, "name", false, false, -1, 0);
            assertNull(header.getIcon());
            sorter.sortByColumn(0);
            header = (JLabel) renderer.getTableCellRendererComponent(table, "name", false, false, -1, 0);
            assertTrue(header.getIcon() != null);
            assertEquals("a", table.getValueAt(0, 0));
            return null;
        });
    }

    /**
     * Reads column 0 in the sorter's view order.
     */
    private static List<Object> column(TableSorterImpl sorter) {
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            values.add(sorter.getValueAt(row, 0));
        }
        return values;
    }
}
