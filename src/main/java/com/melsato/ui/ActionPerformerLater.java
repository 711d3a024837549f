package com.melsato.ui;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public abstract class ActionPerformerLater extends ActionPerformer {

    public ActionPerformerLater(final ActionInfo actionInfo) {
        super(actionInfo);
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // invokeLater lets the current event dispatch finish before the work runs.
        actionRunner.setEvent(event);
        SwingUtilities.invokeLater(actionRunner);
    }

    /**
     * One runnable is reused for every call. If actionPerformed fires twice before the first
     * queued run, both runs see the second event.
     */
    private final ActionRunnable actionRunner = new ActionRunnable();

    /**
     * Invoked at time point a bit later.
     *
     * @param event the event passed to actionPerformed
     */
    protected abstract void actionPerformedLater(ActionEvent event);

    private class ActionRunnable implements Runnable {
        private ActionEvent event;

        public void setEvent(final ActionEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            actionPerformedLater(event);
        }
    }

}
