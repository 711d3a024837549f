package com.melsato.ui;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * A read-only, transparent text component that shows its text as HTML, the way a label would.
 */
public class StyleLabel extends JEditorPane {

	public StyleLabel() {
		super("text/html", "");
		setEditable(false);
		setOpaque(false);
		setFocusable(false);
		putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(UIManager.getFont("Label.font"));
	}
}
