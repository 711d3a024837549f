/*
 * Provides a component base class whose painting is scaled by a per-panel factor. ScaleHandler
 * keeps that factor in step across panels and passes them the viewport. toReal maps pointer
 * positions back to logical coordinates by dividing by the same factor.
 */
package com.melsato.image.viewer;

import com.melsato.MathUtilities;
import com.melsato.ui.UIUtilities;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JViewport;

public abstract class ScaledPanel extends JComponent {

	private double scale = 1d;

	public ScaledPanel() {
		setDoubleBuffered(false);
	}

	public void setScale(final double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	@Override
	public void paintComponent(final Graphics g) {
		final Graphics2D g2 = UIUtilities.to2D(g);
		final AffineTransform at = g2.getTransform();

		// getTransform returns a copy, so the scaled copy must be set back. A subclass that calls
		// this first then draws in logical units.
		at.scale(scale, scale);
		g2.setTransform(at);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * Empty hook that ScaleHandler calls with its viewport when a panel is added.
	 */
	protected void setViewport(final JViewport viewport) {

	}

	/**
	 * Returns the mouse event's point transformed to logical coordinate
	 * space.
	 */
	public Point toReal(final MouseEvent mouseEvent) {
		final Point point = (Point) mouseEvent.getPoint().clone();

		// Inverse of the paint scaling. For example, at scale 2 the point (100,40) becomes
		// (50,20); fractions are truncated by the int cast.
		point.x = (int) MathUtilities.safeDouble(MathUtilities.safeDouble(point.x / scale));
		point.y = (int) MathUtilities.safeDouble(MathUtilities.safeDouble(point.y / scale));

		return point;
	}
}
