/*
 * Adapts a ListModel to a read-only, one-column TableModel with an empty header. Table listeners
 * are not kept directly: each is wrapped in a ListDataListener that turns list add, remove and
 * change events into table INSERT, DELETE and UPDATE events, and that wrapper is what gets
 * registered on the list model. The map from table listener to wrapper is how removal finds the
 * wrapper to unregister.
 */
package com.melsato.ui.table;

import java.awt.EventQueue;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ListTableModel implements TableModel {


    private final ListModel listModel;
    /**
     * Keyed by the caller's table listener. Adding the same listener twice replaces its entry here
     * while both wrappers stay registered on the list, so a later removal unregisters only the
     * newer one.
     */
    private final Map<TableModelListener, ListDataListener> listeners = new WeakHashMap<TableModelListener, ListDataListener>(10);


    public ListTableModel(final ListModel listModel) {
        this.listModel = listModel;
    }


    /**
     * Read from the list on every call, so the table always follows the list's current size
     * without keeping a copy.
     */
    public int getRowCount() {
        return listModel.getSize();
    }


    public int getColumnCount() {
        return 1;
    }


    public String getColumnName(int columnIndex) {
        return "";
    }


    public Class<?> getColumnClass(int columnIndex) {
        assert columnIndex == 0;
        // Takes the class of element 0, or Object when the list is empty or element 0 is null.
        final Object first = listModel.getSize() > 0 ? listModel.getElementAt(0) : null;
        return first != null ? first.getClass() : Object.class;
    }


    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }


    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index goes straight to the list; the column index is only checked when
        // assertions are enabled.
        assert columnIndex == 0;
        return listModel.getElementAt(rowIndex);
    }


    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Does nothing when assertions are off; since isCellEditable always returns false, JTable
        // does not start edits that would reach here.
        assert false : "Modifiable list model not supported.";
    }


    public void addTableModelListener(final TableModelListener tableModelListener) {

        final ListDataListener listDataListener = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.INSERT);
            }

            public void intervalRemoved(ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.DELETE);
            }

            public void contentsChanged(ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.UPDATE);
            }

            private void tableChangedEDT(final ListDataEvent e, final int type) {
                // Each table event is delivered on the AWT event thread, at once when already on it,
                // otherwise posted and delivered later. Index0
                // and index1 become the first and last rows, always in column 0.
                final Runnable notify = new Runnable() {
                    public void run() {
                        tableModelListener.tableChanged(new TableModelEvent(ListTableModel.this, e.getIndex0(), e.getIndex1(), 0, type));
                    }
                };
                if (EventQueue.isDispatchThread()) {
                    notify.run();
                } else {
                    EventQueue.invokeLater(notify);
                }
            }
        };
        listeners.put(tableModelListener, listDataListener);
        listModel.addListDataListener(listDataListener);
    }


    public void removeTableModelListener(final TableModelListener tableModelListener) {
        listModel.removeListDataListener(listeners.remove(tableModelListener));
    }
}
