/*
 * Defers action handling: actionPerformed stores the event in one shared runnable and queues that
 * runnable on the Swing event thread, which then calls actionPerformedLater.
 */
package com.melsato.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public abstract class ActionPerformerLater extends ActionPerformer {

	private final ActionRunnable actionRunner = new ActionRunnable();

	public ActionPerformerLater(ActionInfo actionInfo) {
		super(actionInfo);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		actionRunner.setEvent(e);
		SwingUtilities.invokeLater(actionRunner);
	}

	/**
	 * Subclasses do their work here, on the event dispatch thread, after the triggering
	 * actionPerformed call has returned.
	 */
	protected abstract void actionPerformedLater(ActionEvent e);

	private class ActionRunnable implements Runnable {

		private ActionEvent event;

		public void setEvent(ActionEvent e) {
			event = e;
		}

		@Override
		public void run() {
			actionPerformedLater(event);
		}

	}

}
