/*
 * List that keeps following its last row as rows are added, removed or changed, as a log view
 * does. A selection listener decides whether the list is tailing. The data listener attached to
 * the current model then, while tailing, hands tailVisible to a worker, which scrolls to the last
 * row and moves any selection there.
 */
package com.melsato.ui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TailingList extends JList {

    /**
     * True when nothing is selected or when only the last row is selected.
     */
    private boolean tailing;

    private ListDataListener dataListener;

    private final ListSelectionListener selectionListener = new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {
            // Events sent mid-adjustment, such as during a drag, are ignored, so only the final
            // selection counts.
            if (!e.getValueIsAdjusting())
                evalTailing();
        }
    };

    public TailingList() {
        getSelectionModel().addListSelectionListener(selectionListener);
        evalTailing();
    }

    private void evalTailing() {
        int minSel = getSelectionModel().getMinSelectionIndex();
        int maxSel = getSelectionModel().getMaxSelectionIndex();

        // Example: with 10 rows, selecting only row 9 keeps tailing, while selecting rows 8 to 9
        // or only row 5 stops it.
        tailing = (minSel == -1 || (minSel == maxSel && (maxSel == this.getModel().getSize() - 1)));
    }

    public void setSelectionModel(ListSelectionModel selectionModel) {
        ListSelectionModel oldSelectionModel = getSelectionModel();
        // The listener moves from the old selection model to the new one, so only the current
        // model reports.
        super.setSelectionModel(selectionModel);
        if (oldSelectionModel != null)
            oldSelectionModel.removeListSelectionListener(selectionListener);
        getSelectionModel().addListSelectionListener(selectionListener);
    }

    public void setModel(ListModel model) {
        ListModel oldModel = getModel();
        super.setModel(model);
        // The data listener moves the same way, so changes to a replaced model no longer trigger
        // scrolling.
        if (dataListener != null && oldModel != null)
            oldModel.removeListDataListener(dataListener);
        dataListener = new ListDataListener() {

            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            public void contentsChanged(ListDataEvent e) {
                if (tailing) {

                    // The scroll is handed to a worker whose construct step does nothing;
                    // tailVisible runs from its finished step.
                    SwingWorker worker = new SwingWorker() {

                        public Object construct() {
                            return null;
                        }

                        @Override
                        public void finished() {
                            tailVisible();
                        }
                    };

                    worker.start();
                }
            }
        };
        model.addListDataListener(dataListener);
    }

    private void tailVisible() {
        final int lastIndex = this.getModel().getSize() - 1;
        // An empty model gives -1, and nothing is done.
        if (lastIndex >= 0) {
            // The selection follows the tail only when something is selected; an empty selection
            // stays empty and the list just scrolls.
            if (getSelectionModel().getMinSelectionIndex() != -1)
                setSelectedIndex(lastIndex);
            ensureIndexIsVisible(lastIndex);
        }
    }
}
