/*
 * Draws an image scaled to fit inside the component's insets with its aspect ratio kept,
 * positioned by imageAlignment, plus an optional title string positioned by titleAlignment.
 * Scaling happens ahead of painting: setImage and setBounds compute scaledImage from originalImage
 * for the current inner size, optionally adding a gray drop shadow and bevel edges. paintComponent
 * only places that cached result. A change to the shadow setting takes effect at the next scaling,
 * on setImage or a size change.
 */
package com.melsato.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Renders an image in the component area. Image is sized to fit within component,
 * while maintaining aspect ratio of the original image.
 */
public class ResizingImageComponent extends JComponent {

	private static final Dimension PREFERRED_SIZE = new Dimension(100, 50);

	/**
	 * originalImage is the source kept for every rescale; scaledImage is what gets painted.
	 */
	private BufferedImage originalImage;
	private BufferedImage scaledImage;
	private DropShadow dropShadow;
	private Alignment imageAlignment = Alignment.NorthWest;

	private String title;
	private Alignment titleAlignment = Alignment.South;

	public ResizingImageComponent() {
		setPreferredSize(PREFERRED_SIZE);
		setOpaque(false);
	}

	public void setImage(final Image image) {

		if (image == null) {
			// leave original size, just clear image.
			originalImage = null;
			scaledImage = null;
			return;
		}

		originalImage = ImageUtilities.toBufferedImage(image);
		scaledImage = originalImage;

		// With zero width or height the unscaled image is kept until setBounds gives the component
		// a size and triggers scaling.
		if ((getWidth() > 0) && (getHeight() > 0) ) {
			scaleImage(getInsideInsetWidth(getWidth()), getInsideInsetHeight(getHeight()));
		}

		repaint();
	}

	public Image getImage() {
		return originalImage;
	}

	public BufferedImage getScaledImage() {
		return scaledImage;
	}

	/**
	 * Scales image to fit within specified bounds. Constrained
	 * so that aspect ratio is preserved.
	 *
	 * @param width - available width.
	 * @param height - available height.
	 */
	private void scaleImage(final int width, final int height) {
		if (originalImage == null)
			return;

		// Example: a 400x200 image in a 100x100 area gives x scale 0.25 and y scale 0.5. The
		// smaller, 0.25, fits both sides and gives 100x50. Areas larger than the image scale it
		// up.
		final double xScale = (1. * width) / originalImage.getWidth();
		final double yScale = (1. * height) / originalImage.getHeight();
		final double aspectRatio = Math.min(xScale, yScale);

		final int scaledWidth = (int)Math.round(originalImage.getWidth() * aspectRatio);
		final int scaledHeight = (int)Math.round(originalImage.getHeight() * aspectRatio);

		// Tiny or negative available areas yield no new image, and the previous scaledImage is
		// left in place.
		if ((scaledWidth <= 0) || (scaledHeight <= 0)) {
			return;
		}

		if (isShadowed()) {
			scaleImageWithShadow(aspectRatio, scaledWidth, scaledHeight);
		} else {
			scaleImageWithoutShadow(aspectRatio, scaledWidth, scaledHeight);
		}
	}

	/**
	 * The composite is shadowSize larger in each direction. The shadow rectangle starts shadowSize
	 * in from the top-left corner, the image is drawn over it at the origin, and the white and
	 * dark gray edge lines are drawn last so they lie on top of the image.
	 */
	private void scaleImageWithShadow(final double aspectRatio, final int scaledWidth, final int scaledHeight) {

		if (scaledWidth + dropShadow.getShadowSize() <= 0) {
			return;
		}

		if (scaledHeight + dropShadow.getShadowSize() <= 0) {
			return;
		}

		final BufferedImage composite = new BufferedImage(scaledWidth + dropShadow.getShadowSize(), scaledHeight + dropShadow.getShadowSize(), BufferedImage.TYPE_INT_ARGB);
		final Graphics g = composite.getGraphics();

		// draw background rect.
		g.setColor(isOpaque() ?
							getBackground() :
							new Color(0, 0, 0, 0));

		g.fillRect(0,
					0,
					scaledWidth + dropShadow.getShadowSize(),
					scaledHeight + dropShadow.getShadowSize());

		// draw shadow rect.
		g.setColor(Color.GRAY);

		g.fillRect(dropShadow.getShadowSize(),
				dropShadow.getShadowSize(),
				scaledWidth + dropShadow.getShadowSize(),
				scaledHeight + dropShadow.getShadowSize());

		drawImage(aspectRatio, composite);

		// draw white line on top and left.
		g.setColor(Color.WHITE);
		g.drawLine(0, 0, scaledWidth, 0);
		g.drawLine(0, 0, 0, scaledHeight);

		// draw gray line on bottom and right.
		g.setColor(Color.DARK_GRAY);
		final int w = scaledWidth;
		final int h = scaledHeight;
		g.drawLine(w, 0, w, h);
		g.drawLine(0, h, w, h);

		g.dispose();

		scaledImage = composite;
	}

	private void scaleImageWithoutShadow(final double aspectRatio, final int scaledWidth, final int scaledHeight) {
		final BufferedImage composite = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);

		drawImage(aspectRatio, composite);
		scaledImage = composite;
	}

	/**
	 * setTransform replaces the copy's transform with a pure scale, so drawing the original at 0,0
	 * fills roughly the scaledWidth by scaledHeight area of the target.
	 */
	private void drawImage(final double aspectRatio, final BufferedImage composite) {
		final Graphics g = composite.getGraphics();
		final Graphics2D g2 = UIUtilities.to2D(g.create());

		final AffineTransform at = AffineTransform.getScaleInstance(aspectRatio, aspectRatio);
		g2.setTransform(at);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);


		g2.drawImage(originalImage, 0, 0, null);
		g2.dispose();
		g.dispose();
	}

	private int getInsideInsetWidth(final int componentWidth) {
		// Available width is the component width less both horizontal insets and, when shadowed,
		// twice the shadow size; getInsideInsetHeight does the same vertically.
		return componentWidth - getInsets().left - getInsets().right - (isShadowed() ? dropShadow.getShadowSize() * 2 : 0);
	}

	private int getInsideInsetHeight(final int componentHeight) {
		return componentHeight - getInsets().top - getInsets().bottom - (isShadowed() ? dropShadow.getShadowSize() * 2 : 0);
	}

	@Override
	public void setBounds(final int x, final int y, final int width, final int height) {
		// The size check must run before super.setBounds, because it compares against the current
		// getWidth and getHeight, which that call replaces. Checked afterwards, it would never see
		// a change.
		if (isSizeChanged(width, height)) {
			scaleImage(getInsideInsetWidth(width), getInsideInsetHeight(height));
		}
		super.setBounds(x, y, width, height);
	}

	protected boolean isSizeChanged(final int width, final int height) {
		return (getWidth() != width) || (getHeight() != height);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// Components under 10 pixels in either direction paint nothing, not even the super
		// painting.
		if ((getBounds().width < 10) || (getBounds().height < 10)) {
			return;
		}

		super.paintComponent(g);

		if (scaledImage != null) {
			drawImage(g);
		}

		if ((title != null) && (!title.isEmpty())) {
			drawTitle(g);
		}
	}

	private void drawImage(final Graphics g) {

		// Centers within the inner area: a width of 200 with insets of 5 and an 80-pixel image
		// gives 5 + 190 / 2 - 40 = 60.
		final int centerX = getInsets().left + ((getWidth() - (getInsets().left + getInsets().right)) / 2) - (scaledImage.getWidth() / 2);
		final int centerY = getInsets().top + ((getHeight() - (getInsets().top + getInsets().bottom)) / 2) - (scaledImage.getHeight() / 2);

		int x, y;

		// Each alignment pins the image to an inset edge or to the inner center; NorthWest and any
		// unlisted value place it at the top-left inset corner.
		switch (imageAlignment) {
			case Center: {
				x = centerX;
				y = centerY;
				break;
			}
			case North: {
				x = centerX;
				y = getInsets().top;
				break;
			}
			case NorthEast: {
				x = getWidth() - getInsets().right - (scaledImage.getWidth());
				y = getInsets().top;
				break;
			}
			case East: {
				x = getWidth() - getInsets().right - (scaledImage.getWidth());
				y = centerY;
				break;
			}
			case SouthEast: {
				x = getWidth() - getInsets().right - (scaledImage.getWidth());
				y = getHeight() - getInsets().bottom - (scaledImage.getHeight());
				break;
			}
			case South: {
				x = centerX;
				y = getHeight() - getInsets().bottom - (scaledImage.getHeight());
				break;
			}
			case SouthWest: {
				x = getInsets().left;
				y = getHeight() - getInsets().bottom - (scaledImage.getHeight());
				break;
			}
			case West: {
				x = getInsets().left;
				y = centerY;
				break;
			}
			case NorthWest:
			default: {
				x = getInsets().left;
				y = getInsets().top;
				break;
			}
		}

		g.drawImage(scaledImage,
				x,
				y,
				this);

	}

	private void drawTitle(final Graphics g) {
		final Graphics2D g2 = UIUtilities.to2D(g);
		final Rectangle2D bounds = g.getFont().getStringBounds(title, g2.getFontRenderContext());

		// Uses the string's bounds in the current font. Because drawString takes a baseline y, the
		// north positions add the text height below the top inset, while the south positions use
		// the bottom inset edge as the baseline.
		final int centerX = getInsets().left + ((getWidth() - (getInsets().left + getInsets().right)) / 2) - (int)(bounds.getWidth()/2.);
		final int centerY = getInsets().top + ((getHeight() - (getInsets().top + getInsets().bottom)) / 2) - (int)(bounds.getHeight()/2.);

		int x, y;

		switch (titleAlignment) {
			case Center: {
				x = centerX;
				y = centerY;
				break;
			}
			case North: {
				x = centerX;
				y = getInsets().top + (int) (bounds.getHeight());
				break;
			}
			case NorthEast: {
				x = getWidth() - getInsets().right - (int) (bounds.getWidth());
				y = getInsets().top + (int) (bounds.getHeight());
				break;
			}
			case East: {
				x = getWidth() - getInsets().right - (int) (bounds.getWidth());
				y = centerY;
				break;
			}
			case SouthEast: {
				x = getWidth() - getInsets().right - (int) (bounds.getWidth());
				y = getHeight() - getInsets().bottom;
				break;
			}
			case South: {
				x = centerX;
				y = getHeight() - getInsets().bottom;
				break;
			}
			case SouthWest: {
				x = getInsets().left;
				y = getHeight() - getInsets().bottom;
				break;
			}
			case West: {
				x = getInsets().left;
				y = centerY;
				break;
			}
			case NorthWest:
			default: {
				x = getInsets().left;
				y = getInsets().top + (int) (bounds.getHeight());
				break;
			}
		}

		g.drawString(title,
				x,
				y);
	}

	public boolean isShadowed() {
		return dropShadow != null;
	}

	public void setShadowed(final boolean shadowed) {
		// Enabling creates a fresh DropShadow each time; disabling drops it, which also removes
		// the shadow margins from the available area.
		dropShadow = shadowed ? new DropShadow() : null;
	}

	public void setImageAlignment(final Alignment imageAlignment) {
		this.imageAlignment = imageAlignment;
	}

	public void setTitleAlignment(final Alignment titleAlignment) {
		this.titleAlignment = titleAlignment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

}
