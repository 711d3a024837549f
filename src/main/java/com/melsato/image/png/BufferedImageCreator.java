package com.melsato.image.png;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

/**
 * Converts a payload of raw image bytes held in a ByteBuffer into a
 * BufferedImage.
 *
 */
public interface BufferedImageCreator {

	/**
	 * Creates an appropriate BufferedImage from the given bytes.
	 *
	 * @param buffer		Bytes on which to operate.
	 * @param dimension		Dimension of image outputted.
	 * @return				BufferedImage of given specification.
	 */
	public BufferedImage create(ByteBuffer buffer, Dimension dimension);
}
