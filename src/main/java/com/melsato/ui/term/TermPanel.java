package com.melsato.ui.term;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.util.Collections;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/*
 * This class is the panel that a terminal component lives in if it requires a live JPanel.
 * The main point of having is that it manages scrolling.
 *
 * It also controls some other trivial issues like focus traversal.
 */
public class TermPanel extends JPanel {

	private final JScrollPane scroller;

	public TermPanel(TermModel model, TermController controller) {
		setLayout(new BorderLayout());
		TermViewComponent viewComponent = new TermViewComponent(model, controller);
		scroller = new JScrollPane(viewComponent);
		// The vertical scroll bar is always shown, so the width does not jump when content grows.
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JViewport viewport = scroller.getViewport();
		// Viewport size changes resize the view so it always covers the visible area.
		viewport.addChangeListener(viewComponent.new ViewportChangeListener());
		add(scroller, BorderLayout.CENTER);
	}

	@Override
	public Set<AWTKeyStroke> getFocusTraversalKeys(int id) {
		// Empty traversal sets let Tab and Shift-Tab reach the key listener as input instead of
		// moving focus.
		if (id == KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS
				|| id == KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS) {
			return Collections.emptySet();
		} else {
			return super.getFocusTraversalKeys(id);
		}
	}
}
