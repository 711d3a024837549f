/*
 * Callbacks fired when spotlight areas or the enabled flag change.
 */
package com.melsato.ui;

public interface SpotlightModelListener {
	void spotlightsUpdated();
	void isEnabledUpdated();
}
