/*
 * Connects PIFF files to the CameraImage type by handing each operation to a new PiffReader or
 * PiffWriter on the same file, so no reader state survives between calls. The header is 12 bytes,
 * three 4-byte ints, and each pixel takes 16 bits.
 */
package com.melsato.image.piff;

import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.melsato.image.viewer.model.ImageFormat;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;

public class PiffImage extends CameraImage {
	public final static long HEADER_LENGTH = 12L;

	public final static int BITS_PER_PIXEL = 16;

	public PiffImage(final File imageFile) {
		super(imageFile);
	}

	@Override
	public ImageFormat getFormat() {
		return ImageFormat.PIFF;
	}

	@Override
	public boolean isCorrupted() throws ImageException {
		// The superclass check runs first, and its boolean result is not used, so only its
		// exceptions matter here; the answer comes from the size check in PiffReader.
		super.isCorrupted();
		final PiffReader reader = new PiffReader(getImageFile());
		return reader.isCorrupted();
	}

	@Override
	public int[] getPixels(final Rectangle rectangle) throws ImageException {
		final PiffReader reader = new PiffReader(getImageFile());
		return reader.getPixels(rectangle);
	}

	@Override
	public BufferedImage read() throws ImageException {
		final PiffReader reader = new PiffReader(getImageFile());
		reader.read(false);
		final BufferedImage image = reader.getBufferedImage();
		// The dimension is recorded only after a full read, and it is taken from the decoded
		// image.
		setDimension(new Dimension(image.getWidth(), image.getHeight()));
		return image;
	}

	@Override
	public void write(final RenderedImage image) throws ImageException {
		new PiffWriter().write(image, getImageFile());
	}
}
