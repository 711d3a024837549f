package com.melsato.image.png;

import com.melsato.FileUtilsImpl;
import com.melsato.image.ImageException;
import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;

import javax.imageio.metadata.IIOMetadata;

/**
 *  This class is capable of reading a <code>PNG</code> image from an
 * <code>InputStream</code>.
 *
 */
public class PNGReader {
	private final InputStream source;
	/**
	 * Set only by read(). createMetadata relies on it being non-null.
	 */
	private PNGDecoderGray reader;
	private BufferedImage bufferedImage;
	private PNGMetadata metadata;

	public PNGReader(InputStream source) {
		this.source = source;
	}

	/**
	 * Returns a BufferedImage representing this reader's image.
	 *
	 * @return a PNG image's data in a BufferedImage.
	 * @throws ImageException
	 */
	public BufferedImage getBufferedImage() throws ImageException {
		// Decoding happens once, because the source is closed afterwards. If decoding throws, the
		// image stays null, and a later call reads the closed stream again.
		if (bufferedImage == null)
			read();
		return bufferedImage;
	}

	/**
	 * Returns an IIOMetadata object containing the metadata associated with
	 * the image data.
	 *
	 * @return PNG metadata
	 * @throws ImageException
	 */
	public IIOMetadata getMetaData() throws ImageException {
		if (metadata == null)
			createMetadata();
		return metadata;
	}

	/**
	 * Reads the image if needed and constructs all applicable metadata
	 * into a {@code PNGMetadata} object.
	 *
	 * @throws ImageException
	 */
	private void createMetadata() throws ImageException {
		// Must run first so that reader is assigned.
		getBufferedImage();
		metadata = new PNGMetadata();
		metadata.IHDR_present = true;
		metadata.IHDR_width = reader.getDimension().width;
		metadata.IHDR_height = reader.getDimension().height;
		metadata.IHDR_bitDepth = reader.getBitDepth();
		metadata.IHDR_colorType = reader.getColorType();
		metadata.IHDR_compressionMethod = reader.getCompressionMethod();
		metadata.IHDR_filterMethod = reader.getFilterMethod();
		metadata.IHDR_interlaceMethod = reader.getInterlaceMethod();
		// Each property becomes a keyword and a text entry at the same index of the two parallel
		// lists.
		for (Map.Entry<String, String> entry : reader.getProperties().entrySet()) {
			metadata.tEXt_keyword.add(entry.getKey());
			metadata.tEXt_text.add(entry.getValue());
		}
	}

	/**
	 * Reads the image data and closes the source stream.
	 *
	 * @throws ImageException
	 */
	private void read() throws ImageException {
		try {
			reader = new PNGDecoderGray(source);
			bufferedImage = reader.getBufferedImage();
		} finally {
			// Closed in finally, so the stream is released on failure as well.
			new FileUtilsImpl().close(source);
		}
	}
}
