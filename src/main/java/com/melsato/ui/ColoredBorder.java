package com.melsato.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Wraps a border and outlines the bordered area in red, to show which component is under the mouse.
 */
public class ColoredBorder implements Border {

	private final Border delegate;

	public ColoredBorder(Border delegate) {
		this.delegate = delegate;
	}

	public Border getDelegate() {
		return delegate;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		delegate.paintBorder(c, g, x, y, width, height);
		final Color old = g.getColor();
		g.setColor(Color.RED);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return delegate.getBorderInsets(c);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
