/*
 * Defines the standard dialog and wizard buttons as enum constants. Each constant builds its
 * action property map once, during enum initialisation, and hands that same map to every caller.
 */
package com.melsato.ui;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public enum StandardActions implements ActionInfo {
    /**
     * Ok is the only constant flagged as the default action. Cancel and Close share command key
     * "C" and the Ctrl+C accelerator.
     */
    Ok("OK", "Commit changes and continue", null, "O",
            KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK), KeyEvent.VK_O, true),
    Cancel("Cancel", "Dismiss changes and close", null, "C",
            KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), KeyEvent.VK_C, false),
    Close("Close", "Close this window", null, "C", KeyStroke.getKeyStroke(KeyEvent.VK_C,
            KeyEvent.CTRL_MASK), KeyEvent.VK_C, false),
    Back("Back", "Review questions in this wizard", null, "B", KeyStroke.getKeyStroke(
            KeyEvent.VK_B, KeyEvent.CTRL_MASK), KeyEvent.VK_B, false),
    Next("Next", "Advance to next question", null, "N", KeyStroke.getKeyStroke(KeyEvent.VK_N,
            KeyEvent.CTRL_MASK), KeyEvent.VK_N, false),
    Finish("Finish", "Complete this wizard and close", null, "F",
            KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), KeyEvent.VK_F, false),
    /**
     * Help's accelerator uses modifier 0, so plain H triggers it without Ctrl.
     */
    Help("Help", "Browse help topics", null, "H", KeyStroke.getKeyStroke(KeyEvent.VK_H, 0),
            KeyEvent.VK_H, false);

    private final Map<String, Object> properties;

    StandardActions(String name, String description, String imageRef, String commandKey,
            KeyStroke accelerator, int mnemonic, boolean defaultAction) {

        // Every constant passes a null imageRef, so no icon resource is looked up and the icon
        // stays null.
        Icon icon = imageRef == null ? null : ResourceFactory.get(getClass()).getIcon(imageRef);
        // The description text is passed as two separate arguments.
        properties = UIUtilities.fillActionProperties(name, description, description, icon,
                commandKey, accelerator, mnemonic, defaultAction);
    }

    public Map<String, Object> getProperties() {
        // Returns the stored map itself, not a copy.
        return properties;
    }
}
