/*
 * Contract for a scroll pane whose table can swap rows and columns; data comes as a flip model,
 * and each orientation has its own corner component and corner position.
 */
package com.melsato.ui.table;

import javax.swing.JComponent;

public interface FlipScrollPaneInterface extends ScrollPaneRowHeaderInterface {
	void setData(FlipTableModelInterface flipModel);

	void setOrientation(FlipOrientation orientation);

	FlipOrientation getOrientation();

	void setFlippedCornerComponent(JComponent flippedComponent, String position);

	void setUnflippedCornerComponent(JComponent unflippedComponent, String position);
}
