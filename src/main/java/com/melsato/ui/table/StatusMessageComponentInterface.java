/*
 * Takes an array of status messages and exposes the Swing component to place them.
 */
package com.melsato.ui.table;

import javax.swing.JComponent;

public interface StatusMessageComponentInterface {
	void setData(StatusMessageInterface[] messages);

	JComponent getComponent();
}
