package com.melsato.ui;

import java.awt.EventQueue;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Read-only, single-column table view of a ListModel. List changes are forwarded as table events
 * for column 0.
 */
public class ListTableModel implements TableModel {
    private final ListModel listModel;
    /**
     * Maps each table listener to its list wrapper so removeTableModelListener can find the
     * wrapper.
     */
    private final Map<TableModelListener, ListDataListener> listeners = new WeakHashMap<TableModelListener, ListDataListener>(10);

    public ListTableModel(final ListModel listModel) {
        this.listModel = listModel;
    }

    public int getRowCount() {
        return listModel.getSize();
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    /**
     * The column class is taken from the first element, or Object when the list is empty or it is
     * null, and mixed element types report the first element's class.
     */
    public Class<?> getColumnClass(int columnIndex) {
        assert columnIndex == 0;

        final Object first = listModel.getSize() > 0 ? listModel.getElementAt(0) : null;
        return first != null ? first.getClass() : Object.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        assert columnIndex == 0;
        return listModel.getElementAt(rowIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        assert false : "Modifiable list model not supported.";
    }

    public void addTableModelListener(final TableModelListener tableModelListener) {
        final ListDataListener listDataListener = new ListDataListener() {
            public void intervalAdded(final ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.INSERT);
            }

            public void intervalRemoved(final ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.DELETE);
            }

            public void contentsChanged(final ListDataEvent e) {
                tableChangedEDT(e, TableModelEvent.UPDATE);
            }

            private void tableChangedEDT(final ListDataEvent e, final int type) {
                // Delivered at once on the event thread, else deferred to the event queue, so table
                // listeners run on the event thread even if the list fires from another thread. The
                // indices are those captured in e when the list fired.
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
        this.listModel.addListDataListener(listDataListener);
    }

    public void removeTableModelListener(final TableModelListener tableModelListener) {
        listModel.removeListDataListener(listeners.remove(tableModelListener));
    }
}
