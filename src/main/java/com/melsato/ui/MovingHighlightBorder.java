package com.melsato.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * com.melsato.ui.MovingHighlightBorder: Class to provide an implementation of a component border that has a highlight traveling around it.
 *
 */
public class MovingHighlightBorder extends AnimatedBorder
{
	/**
	 * Property for the color of the highlight itself.
	 */
	public static final String HIGHLIGHT_COLOR_PROPERTY = "HIGHLIGHT_COLOR_PROPERTY";
	/**
	 * Property for the color of the border.
	 */
	public static final String BORDER_COLOR_PROPERTY = "BORDER_COLOR_PROPERTY";
	/**
	 * Property for the length that the highlight goes along the edge of border.
	 */
	public static final String TAIL_LENGTH_PROPERTY = "TAIL_LENGTH_PROPERTY";

	/**
	 * Highlight length in pixels; it is also an image dimension, so it must be positive, as must
	 * the top and left insets.
	 */
	int tailLength = 30;
	private int highlightIndex = 0;
	private Color highlightColor = Color.white;
	private Color borderColor = Color.black;
	/**
	 * Index 0 holds the horizontal gradient and index 1 the vertical one; null means rebuild on
	 * the next paint.
	 */
	BufferedImage[] cachedGradient = null;

	boolean alternateSide = false;

	/**
	 * A constructor for the border, with insets defined as individual units.
	 * 
	 * @param c
	 *            The component that our border is going to wrap.
	 * @param top
	 *            The top inset.
	 * @param left
	 *            The left insets.
	 * @param bottom
	 *            The bottom inset.
	 * @param right
	 *            The right inset.
	 */
	public MovingHighlightBorder(JComponent c, int top, int left, int bottom, int right)
	{
		this(c, new Insets(top, left, bottom, right));
		// Only this constructor sets the sleep time; the Insets constructor keeps the
		// AnimatedBorder default.
		setSleepTime(30);
	}

	/**
	 * A constructor for the border.
	 * 
	 * @param c
	 *            The component that the border is going to wrap.
	 * @param insets
	 *            The desired insets for our border (in other words, the thickness of the border)
	 */
	public MovingHighlightBorder(JComponent c, Insets insets)
	{
		super(c, insets);
	}

	/**
	 * Get the cached highlight gradients that we use for drawing the highlight.
	 * 
	 * @return The array of gradients.
	 */
	public synchronized BufferedImage[] getCachedGradient()
	{
		return cachedGradient;
	}

	/**
	 * Set the cached highlight gradients that we use to draw the highlight.
	 * 
	 * @param cachedGradient
	 *            The array of gradient images.
	 */
	public synchronized void setCachedGradient(BufferedImage[] cachedGradient)
	{
		this.cachedGradient = cachedGradient;
	}

	/**
	 * The tail length as defined by TAIL_LENGTH_PROPERTY.
	 * 
	 * @return The tail length.
	 */
	public int getTailLength()
	{
		return tailLength;
	}

	/**
	 * Set the tail length as defined by TAIL_LENGTH_PROPERTY.
	 * 
	 * @param newTailLength
	 *            The tail length.
	 */
	public void setTailLength(int newTailLength)
	{
		int old = this.tailLength;
		this.tailLength = newTailLength;
		firePropertyChange(TAIL_LENGTH_PROPERTY, old, this.tailLength);
		// Drops the cached images so the next paint rebuilds them with the new value.
		setCachedGradient(null);
		getBorderedComponent().repaint();
	}

	/**
	 * The border color as defined by the BORDER_COLOR_PROPERTY.
	 * 
	 * @return The border color.
	 */
	public Color getBorderColor()
	{
		return borderColor;
	}

	/**
	 * Set the border color as defined by the BORDER_COLOR_PROPERTY.
	 * 
	 * @param newBorderColor
	 *            The border color.
	 */
	public void setBorderColor(Color newBorderColor)
	{
		Color old = this.borderColor;
		this.borderColor = newBorderColor;
		firePropertyChange(BORDER_COLOR_PROPERTY, old, this.borderColor);
		setCachedGradient(null);
		getBorderedComponent().repaint();
	}

	/**
	 * Set the highlight color as defined by the HIGHLIGHT_COLOR_PROPERTY.
	 * 
	 * @param newHighlightColor
	 *            The highlight color.
	 */
	public void setHighlightColor(Color newHighlightColor)
	{
		Color old = this.highlightColor;
		this.highlightColor = newHighlightColor;
		firePropertyChange(HIGHLIGHT_COLOR_PROPERTY, old, this.highlightColor);
		setCachedGradient(null);
		getBorderedComponent().repaint();
	}

	/**
	 * The highlight color as defined by the HIGHLIGHT_COLOR_PROPERTY.
	 * 
	 * @return The highlight color.
	 */
	public Color getHighlightColor()
	{
		return highlightColor;
	}

	/**
	 * Overridden to paint the component border and highlight.
	 * 
	 * At each step it draws the horizontal highlight across the top or bottom of the component, and then the vertical highlight along the left or right of the component. It uses
	 * cached gradient images, so it doesn't have to recreate the gradients over and over again.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color oldColor = g.getColor();
		g.translate(x, y);
		Insets insets = this.getBorderInsets(c);
		BufferedImage[] gradients = this.getCachedGradient();

		if (gradients == null)
		{
			gradients = new BufferedImage[2];
			// The gradient runs from the border color at the image origin to the highlight color
			// at the far corner.
			GradientPaint gradientX = new GradientPaint(0, 0, this.borderColor, this.tailLength, insets.top, this.highlightColor, false);
			// Sized by the top inset, but also drawn along the bottom edge at that same height.
			gradients[0] = new BufferedImage(tailLength, insets.top, BufferedImage.TYPE_INT_RGB);
			Graphics2D grafGrad1 = gradients[0].createGraphics();
			grafGrad1.setPaint(gradientX);
			grafGrad1.fillRect(0, 0, tailLength, insets.top);
			grafGrad1.dispose();

			GradientPaint gradientY = new GradientPaint(0, 0, this.borderColor, insets.left, tailLength, this.highlightColor, false);
			// Sized by the left inset, but also drawn along the right edge at that same width.
			gradients[1] = new BufferedImage(insets.left, tailLength, BufferedImage.TYPE_INT_RGB);
			Graphics2D grafGrad2 = gradients[1].createGraphics();
			grafGrad2.setPaint(gradientY);
			grafGrad2.fillRect(0, 0, insets.left, tailLength);
			grafGrad2.dispose();
			this.setCachedGradient(gradients);
		}

		// The four rectangles tile the whole frame without gaps: top and right stop short of the
		// corners that right and bottom cover.
		g.setColor(borderColor);
		g.fillRect(0, 0, width - insets.right, insets.top);
		g.fillRect(0, insets.top, insets.left, height - insets.top);
		g.fillRect(insets.left, height - insets.bottom, width - insets.left, insets.bottom);
		g.fillRect(width - insets.right, 0, insets.right, height - insets.bottom);

		// highlightIndex steps from 0 to 50, so the highlight moves in fiftieths of the size:
		// width 400 at index 20 gives x 160. Below 50 pixels the step is 0 and it stays put.
		// alternateSide puts it on the top and left edges, otherwise on the bottom and right.
		g.drawImage(gradients[0], (width / 50) * highlightIndex, alternateSide ? 0 : height - insets.bottom, tailLength, insets.top, null);
		g.drawImage(gradients[1], alternateSide ? 0 : width - insets.right, (height / 50) * highlightIndex, insets.left, tailLength, null);
		// Each paint advances the highlight, so its speed follows how often the component
		// repaints.
		highlightIndex += 2;
		// After 26 positions (0, 2, ... 50) it restarts at 0 and switches sides.
		if (highlightIndex > 50)
		{
			highlightIndex = 0;
			alternateSide = !alternateSide;
		}
		// Undo the translate and the color so the rest of the component paints unaffected.
		g.translate(-x, -y);
		g.setColor(oldColor);
	}
}
