/*
 * Defines the fixed dialog and wizard actions as enum constants, each building its property map
 * once from a literal name, description, command key, accelerator and mnemonic.
 */
package com.melsato.ui.action;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public enum StandardActions implements ActionInfo {

	/**
	 * Only Ok passes true for the default-action flag; Cancel and Close share the C command key,
	 * the Ctrl+C accelerator and the C mnemonic; Help's accelerator is plain H with no modifier,
	 * while every other constant uses Ctrl.
	 */
	Ok("OK", "Commit changes and continue", null, "O", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), KeyEvent.VK_O, true), Cancel("Cancel", "Dismiss changes and close", null, "C", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), KeyEvent.VK_C, false), Close("Close", "Close this window", null, "C", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), KeyEvent.VK_C, false), Back("Back", "Review previous questions", null, "B", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), KeyEvent.VK_B, false), Next("Next", "Advance to next question", null, "N", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), KeyEvent.VK_N, false), Finish("Finish", "Complete this and close", null, "F", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), KeyEvent.VK_F, false), Help("Help",
			"Browse help topics", null, "H", KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), KeyEvent.VK_H, false);

	// The name and description are set through the constants, could use the resources file
	private final Map<String, Object> properties;

	/**
	 * iconRef is null for every constant, so no icon is loaded; a non-null reference would be
	 * resolved through the resources of this enum.
	 */
	private StandardActions(String name, String description, String iconRef, String commandKey, KeyStroke accelerator, int mnemonic, boolean defaultAction) {
		final Icon icon = iconRef == null ? null : ResourceFactory.get(StandardActions.class).getIcon(iconRef);
		// The description fills both the second and the third property slot.
		properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic, defaultAction);
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

}
