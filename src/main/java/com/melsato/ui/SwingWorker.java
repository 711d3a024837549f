package com.melsato.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread, then finished() on the event thread. Started by start().
 */
public abstract class SwingWorker {

	private Object value;

	/**
	 * The work done in the background; its result is given by get().
	 */
	public abstract Object construct();

	/**
	 * Called on the event thread after construct() has returned.
	 */
	public void finished() {
	}

	public synchronized Object get() {
		return value;
	}

	public void start() {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				final Object result = construct();
				synchronized (SwingWorker.this) {
					value = result;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, "SwingWorker");
		thread.setDaemon(true);
		thread.start();
	}
}
