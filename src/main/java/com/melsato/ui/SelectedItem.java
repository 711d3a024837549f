package com.melsato.ui;

/**
 * A list element that a check list can select and deselect.
 */
public interface SelectedItem {

	boolean isSelected();

	boolean isEnabled();

	void invertSelected();
}
