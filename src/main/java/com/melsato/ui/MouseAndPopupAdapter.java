package com.melsato.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs popupTrigger for mouse released if popip trigger asserted popupTrigger can be called on mouse pressed.
 * <P>
 * Popup trigger not checked for mouse clicked.
 * 
 */
public class MouseAndPopupAdapter extends MouseAdapter {

	/**
	 * Set when the press is the popup trigger, so the popup still fires on release on platforms
	 * that report the trigger on press.
	 */
	private boolean signalPopupTrigger;

	@Override
	public void mousePressed(final MouseEvent e) {
		super.mousePressed(e);

		if (e.isPopupTrigger()) {
			signalPopupTrigger = true;
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		super.mouseReleased(e);

		if (e.isPopupTrigger()) {
			signalPopupTrigger = true;
		}

		// The popup fires once per gesture, on release, and the flag is then cleared.
		if (signalPopupTrigger) {
			popupTrigger(e);
			signalPopupTrigger = false;
		}

	}

	/** Do Nothing to signal popup trigger. */
	public void popupTrigger(final MouseEvent e) {

	}

}
