/*
 * Decodes the whole image in the constructor, using the first ImageIO reader that accepts the
 * stream, and keeps the resulting BufferedImage and its PNG metadata. The getters only read these
 * two fields: header values and text entries come from the metadata, not from the raster. Failure
 * to find a reader, an I/O error, and a non-PNG reader each end in ImageException.
 */
package com.melsato.image.png;

import com.melsato.image.ImageException;
import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes a PNG image, a 16-bit grey one into a one-band unsigned short image, with its header
 * fields and text entries. The JDK's ImageIO PNG reader does the decoding.
 */
public class PNGDecoderGray {
	private final BufferedImage image;
	private final PNGMetadata metadata;

	public PNGDecoderGray(InputStream source) throws ImageException {
		try {
			final ImageInputStream input = ImageIO.createImageInputStream(source);
			final Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				input.close();
				throw new ImageException("Not a PNG image");
			}
			final ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				image = reader.read(0);
				// If the first reader found is not the JDK PNG reader, for example for a JPEG
				// stream, this cast throws ClassCastException, reported below as "Not a PNG
				// image".
				metadata = (PNGMetadata) reader.getImageMetadata(0);
			} finally {
				// The finally block releases the reader and the image input stream whether or not
				// reading succeeded.
				reader.dispose();
				input.close();
			}
		} catch (IOException e) {
			throw new ImageException("Unable to decode the PNG image", e);
		} catch (ClassCastException e) {
			throw new ImageException("Not a PNG image", e);
		}
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public Dimension getDimension() {
		return new Dimension(metadata.IHDR_width, metadata.IHDR_height);
	}

	public int getBitDepth() {
		return metadata.IHDR_bitDepth;
	}

	public int getColorType() {
		return metadata.IHDR_colorType;
	}

	public int getCompressionMethod() {
		return metadata.IHDR_compressionMethod;
	}

	public int getFilterMethod() {
		return metadata.IHDR_filterMethod;
	}

	public int getInterlaceMethod() {
		return metadata.IHDR_interlaceMethod;
	}

	/**
	 * The text entries, keyword to text, in file order.
	 */
	public Map<String, String> getProperties() {
		final Map<String, String> properties = new LinkedHashMap<String, String>();
		// Keywords and texts are parallel lists matched by index. A repeated keyword keeps the
		// position of its first entry but the text of its last one.
		for (int i = 0; i < metadata.tEXt_keyword.size(); i++) {
			properties.put(metadata.tEXt_keyword.get(i), metadata.tEXt_text.get(i));
		}
		return properties;
	}
}
