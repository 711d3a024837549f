/*
 * Calls the subclass's popupTrigger whenever a press or release event reports isPopupTrigger,
 * since AWT sets that flag on press on some platforms and on release on others.
 */
package com.melsato.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Convenience adapter for component popup triggers.
 */
public abstract class PopupTriggerAdapter extends MouseAdapter {

	@Override
	public void mousePressed(final MouseEvent event) {
		evaluatePopup(event);
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
		evaluatePopup(event);
	}

	private void evaluatePopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			popupTrigger(event);
		}
	}

	protected abstract void popupTrigger(final MouseEvent event);

}
