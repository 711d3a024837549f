package com.melsato.ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Static helpers for converting and scaling images.
 */
public final class ImageUtilities {

	private ImageUtilities() {
	}

	/**
	 * The image itself when it is already a BufferedImage, else an ARGB copy of it, waiting for a
	 * toolkit image to load.
	 */
	public static BufferedImage toBufferedImage(final Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		final Image loaded = new ImageIcon(image).getImage();
		final BufferedImage result = new BufferedImage(Math.max(1, loaded.getWidth(null)),
				Math.max(1, loaded.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = result.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Scales the image to width by height with the given interpolation hint. With higherQuality, a
	 * downscale goes by halves so that no source pixels are skipped.
	 */
	public static BufferedImage getScaledInstance(final BufferedImage image, final int width, final int height,
			final Object hint, final boolean higherQuality) {
		BufferedImage result = image;
		int w = higherQuality ? image.getWidth() : width;
		int h = higherQuality ? image.getHeight() : height;
		do {
			w = Math.max(width, higherQuality && w > width ? w / 2 : width);
			h = Math.max(height, higherQuality && h > height ? h / 2 : height);
			final BufferedImage step = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = step.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(result, 0, 0, w, h, null);
			g.dispose();
			result = step;
		} while (w != width || h != height);
		return result;
	}
}
