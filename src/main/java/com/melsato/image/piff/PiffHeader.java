/*
 * Holds the three values of a PIFF header and builds them from a stream. create reads bits per
 * pixel, width and height, in that order, as little-endian ints, and wraps any read failure in an
 * ImageException. No value is checked here, so a negative width or an unexpected depth is kept as
 * read.
 */
package com.melsato.image.piff;

import com.melsato.ByteConverter;
import com.melsato.image.ImageException;

import java.io.DataInput;
import java.io.IOException;

public class PiffHeader {
	private final int bitsPerPixel;

	private final int width;

	private final int height;

	public static PiffHeader create(final DataInput input) throws ImageException {
		final int bitsPerPixel;
		final int width;
		final int height;
		try {
			bitsPerPixel = ByteConverter.readIntLittleEndian(input);
			width = ByteConverter.readIntLittleEndian(input);
			height = ByteConverter.readIntLittleEndian(input);
		} catch (final IOException e) {
			throw new ImageException(e.getMessage(), e);
		}
		return new PiffHeader(bitsPerPixel, width, height);
	}

	public PiffHeader(final int bitsPerPixel, final int width, final int height) {
		this.bitsPerPixel = bitsPerPixel;
		this.width = width;
		this.height = height;
	}

	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
