/*
 * Supplies spotlight areas and an enabled flag, and notifies listeners of changes.
 */
package com.melsato.ui;

import java.awt.geom.Area;
import java.util.Collection;

public interface SpotlightModel {
	Collection<Area> getSpotlights();
	boolean getIsEnabled();

	void addListener(SpotlightModelListener listener);
	void removeListener(SpotlightModelListener listener);
}
