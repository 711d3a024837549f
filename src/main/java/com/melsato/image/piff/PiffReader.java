/*
 * Decodes a PIFF file into a grayscale BufferedImage, or into int values for one region. The file
 * is a 12-byte little-endian header (bits per pixel, width, height) followed by width×height
 * 16-bit little-endian samples in row order. read maps the file through readRaw, which fills
 * imageAttributes and requires the file length to equal the size the header implies. It then wraps
 * the samples in an image, which a later read of the same size reuses. getPixels does not use that
 * state: it reads the header again through a RandomAccessFile and seeks row by row. isCorrupted
 * reads only the header and compares sizes.
 */
package com.melsato.image.piff;

import com.melsato.ByteConverter;
import com.melsato.FileUtilsImpl;
import com.melsato.SaferFileChannelMap;
import com.melsato.image.ImageException;
import com.melsato.image.viewer.model.ImageAttributes;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads a PIFF file. A PIFF file is a single image save as a RAW file.
 */
public class PiffReader {
	/**
	 * Copied into a new Hashtable for each new image, because BufferedImage takes its properties
	 * in that form.
	 */
	private final static Map<String, String> PROPERTIES = new HashMap<String, String>(1);

	/**
	 * Byte offsets of width and height within the header; bits per pixel sits at offset 0.
	 */
	private final static int DATA_SIZE_WIDTH = 4;

	private final static int DATA_SIZE_HEIGHT = 8;

	static {
		PROPERTIES.put("source", "Roche, 454 Life Sciences Genome Sequencer Camera Image");
	}

	private final Log log = LogFactory.getLog(getClass());

	private final File imageFile;

	/**
	 * Kept between read calls. A later image with the same width, height and depth is copied into
	 * this image's buffer, so a caller still holding the earlier result sees its pixels change.
	 */
	private BufferedImage currentImage;

	private ImageAttributes imageAttributes;

	/**
	 * The value -1 matches no accepted header, since checkHeader rejects negative sizes and any
	 * depth but 16, so the first full read always builds a new image.
	 */
	private int currentWidth = -1;

	private int currentHeight = -1;

	private int currentDepth = -1;

	public PiffReader(final File imageFile) {
		this.imageFile = imageFile;
	}

	/**
	 * With metaOnly true, only imageAttributes is filled and checked against the file length.
	 * Otherwise an image with zero width or height is rejected here, even though checkHeader
	 * allows it.
	 */
	public void read(final boolean metaOnly) throws ImageException {
		final short[] rawShorts = readRaw(imageFile, metaOnly);
		if (!metaOnly) {
			if (imageAttributes.getWidth() == 0 || imageAttributes.getHeight() == 0) {
				throw new ImageException("Piff image has no pixels " + imageAttributes.getWidth() + " "
						+ imageAttributes.getHeight());
			}
			createGrayscaleImage(imageAttributes.getWidth(), imageAttributes.getHeight(), imageAttributes
					.getBitsPerPixel(), rawShorts);
		}
	}

	public BufferedImage getBufferedImage() {
		return currentImage;
	}

	public ImageAttributes getImageAttributes() {
		return imageAttributes;
	}

	/**
	 * Reads RAW file.
	 * 
	 * @param file
	 *            PIFF file to read.
	 * @param metaOnly
	 *            only read the header if true.
	 * @return PIFF image data, or null if only the header was read.
	 * @throws ImageException
	 *             if the file cannot be read or its size does not match the header.
	 */
	protected short[] readRaw(final File file, final boolean metaOnly) throws ImageException {
		short[] rawShorts = null;
		// A new attributes object is made on each call, so after a failed check it holds the
		// rejected header values, not those of an earlier file.
		imageAttributes = new ImageAttributes();

		FileChannel channel = null;
		try {
			channel = new FileInputStream(file).getChannel();

			final MappedByteBuffer fileHeader = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_ONLY, 0L,
					PiffImage.HEADER_LENGTH);
			// The header ints are little-endian, while a mapped buffer starts in big-endian order.
			fileHeader.order(ByteOrder.LITTLE_ENDIAN);
			imageAttributes.setBitsPerPixel(fileHeader.getInt(0));
			imageAttributes.setWidth(fileHeader.getInt(DATA_SIZE_WIDTH));
			imageAttributes.setHeight(fileHeader.getInt(DATA_SIZE_HEIGHT));
			checkHeader(imageAttributes);
			// Example: a 16-bit 100×50 image must be exactly 12 + 100·50·2 = 10012 bytes, and a
			// single extra or missing byte fails the load.
			if (getExpectedFileSize() != file.length()) {
				log.error("Piff file size does not match header information " + getExpectedFileSize() + " != "
						+ file.length());
				throw new ImageException("Piff file load error.");
			}
			if (!metaOnly) {
				// this is dangerous, very large file could possibly cause an
				// out of memory error.
				final long dataSize = channel.size() - PiffImage.HEADER_LENGTH;
				final MappedByteBuffer fileData = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_ONLY,
						PiffImage.HEADER_LENGTH, dataSize);
				fileData.order(ByteOrder.LITTLE_ENDIAN);
				// Each pair of bytes becomes one sample in row-major order; because the size check
				// passed, the array holds exactly width·height shorts.
				final ShortBuffer shortBuffer = fileData.asShortBuffer();
				rawShorts = new short[shortBuffer.remaining()];
				shortBuffer.get(rawShorts);
			}
		} catch (final IOException e) {
			throw new ImageException(e.getMessage(), e);
		} finally {
			// Runs on every path, including after an exception, and also when the channel was
			// never opened.
			new FileUtilsImpl().close(channel);
		}
		return rawShorts;
	}

	private BufferedImage createGrayscaleImage(final int imageWidth, final int imageHeight, final int imageDepth,
			final short[] data) {
		// When size and depth match the last image, the samples are copied into its existing
		// buffer, which is data.length long because the sizes match.
		if (isSameBuffer(imageWidth, imageHeight, imageDepth)) {
			// reuse the buffer
			final DataBufferUShort dataBuf = (DataBufferUShort) currentImage.getRaster().getDataBuffer();
			System.arraycopy(data, 0, dataBuf.getData(), 0, data.length);
		} else {
			currentWidth = imageWidth;
			currentHeight = imageHeight;
			currentDepth = imageDepth;
			// One gray band whose significant bits equal the header depth, stored as unsigned
			// shorts, with no alpha.
			final ComponentColorModel ccm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
					new int[] { imageDepth }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
			final WritableRaster wr = createRaster(imageWidth, imageHeight, data);
			currentImage = new BufferedImage(ccm, wr, true, new Hashtable<String, String>(PROPERTIES));
		}
		return currentImage;
	}

	private static void checkHeader(final ImageAttributes attributes) throws ImageException {
		final int bitsPerPixel = attributes.getBitsPerPixel();
		final int width = attributes.getWidth();
		final int height = attributes.getHeight();
		// Zero width or height is allowed; the pixels are always 16 bits.
		if (bitsPerPixel != 16 || width < 0 || height < 0) {
			throw new ImageException("Invalid Piff header " + bitsPerPixel + " " + width + " " + height);
		}
		final long bytesPerPixel = bitsPerPixel / 8L;
		// Rejects sizes whose byte count plus the header would exceed Long.MAX_VALUE, so
		// getExpectedFileSize cannot overflow; bytesPerPixel is always 2 here because only depth
		// 16 passes the check above.
		if (bytesPerPixel > 0 && (long) width * height > (Long.MAX_VALUE - PiffImage.HEADER_LENGTH) / bytesPerPixel) {
			throw new ImageException("Invalid Piff header " + bitsPerPixel + " " + width + " " + height);
		}
	}

	protected boolean isSameBuffer(final int imageWidth, final int imageHeight, final int imageDepth) {
		return currentWidth == imageWidth && currentHeight == imageHeight && currentDepth == imageDepth;
	}

	/**
	 * Creates a "raster" requered to create a {@link BufferedImage}.
	 * 
	 * @param imageWidth
	 *            image width
	 * @param imageHeight
	 *            image height
	 * @param data
	 *            image data
	 * @return a WriteableRaster
	 */
	private static WritableRaster createRaster(final int imageWidth, final int imageHeight, final short[] data) {
		// Pixel stride 1 and scanline stride equal to the width put sample (x, y) at index y·width
		// + x, with no padding between rows.
		final SampleModel csm = new ComponentSampleModel(DataBuffer.TYPE_USHORT, imageWidth, imageHeight, 1, imageWidth,
				new int[] { 0 });
		// The raster wraps the given array, so data becomes the image's backing storage, and a
		// later reuse copies into that same array.
		final DataBuffer dataBuf = new DataBufferUShort(data, data.length);
		return Raster.createWritableRaster(csm, dataBuf, new Point(0, 0));
	}

	/**
	 * Reads the pixels from within the given rectangle from this image.
	 * 
	 * @param rectangle
	 *            a rectangle specifying pixel location to read.
	 * @return pixels [x, y]
	 * @throws ImageException
	 *             if there is a problem reading the file.
	 */
	public int[] getPixels(final Rectangle rectangle) throws ImageException {
		final ImageAttributes imageAttributes = new ImageAttributes();
		int x = rectangle.x;
		int y = rectangle.y;
		int width = rectangle.width;
		int height = rectangle.height;
		int[] pixels = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(imageFile, "r");
			imageAttributes.setBitsPerPixel(ByteConverter.readIntLittleEndian(raf));
			imageAttributes.setWidth(ByteConverter.readIntLittleEndian(raf));
			imageAttributes.setHeight(ByteConverter.readIntLittleEndian(raf));

			checkHeader(imageAttributes);
			if (imageAttributes.getBitsPerPixel() != PiffImage.BITS_PER_PIXEL) {
				throw new ImageException("Unsupported bits per pixel " + imageAttributes.getBitsPerPixel() + " in "
						+ imageFile.getAbsolutePath());
			}

			// Clips the rectangle to the image. right and bottom are computed in long so that x +
			// width cannot overflow, and x and y are clamped to [0, size]. Example: a 100×50 image
			// and rectangle (90, -5, 20, 10) give x 90, y 0, width 10 and height 5.
			final long right = Math.min((long) rectangle.x + rectangle.width, imageAttributes.getWidth());
			final long bottom = Math.min((long) rectangle.y + rectangle.height, imageAttributes.getHeight());
			x = Math.min(Math.max(rectangle.x, 0), imageAttributes.getWidth());
			y = Math.min(Math.max(rectangle.y, 0), imageAttributes.getHeight());
			width = (int) Math.max(0L, right - x);
			height = (int) Math.max(0L, bottom - y);
			if ((long) width * height > Integer.MAX_VALUE) {
				throw new ImageException("Requested region too large in " + imageFile.getAbsolutePath());
			}
			// An empty intersection gives an empty array, not an error.
			pixels = new int[width * height];

			final int numRowBytes = width * (imageAttributes.getBitsPerPixel() / 8);
			final byte[] rowData = new byte[numRowBytes];

			int pixelIndex = 0;
			for (int i = y; i < y + height; i++) {
				// Offset of the region's first sample in row i: the header plus (i·imageWidth + x)
				// samples of 2 bytes each, computed in long.
				raf.seek(PiffImage.HEADER_LENGTH + ((long) imageAttributes.getWidth() * i + x)
						* (imageAttributes.getBitsPerPixel() / 8L));
				raf.readFully(rowData);
				for (int byteIndex = 0; byteIndex < numRowBytes;) {
					// The bytes are little-endian, so the first byte of each pair is the low half,
					// and the result is unsigned, from 0 to 65535.
					final int low = ByteConverter.unsignedByteToInt(rowData[byteIndex++]);
					final int high = ByteConverter.unsignedByteToInt(rowData[byteIndex++]);
					pixels[pixelIndex++] = (high << 8) + low;
				}
			}
		} catch (final IOException e) {
			throw new ImageException("Could not read " + imageFile.getAbsolutePath(), e);
		} finally {
			new FileUtilsImpl().close(raf);
		}
		return pixels;
	}

	/**
	 * Valid only after readRaw has set imageAttributes, and computed in long. Example: 16 bits at
	 * 100×50 gives 2·50·100 + 12 = 10012.
	 */
	public long getExpectedFileSize() {
		return ((imageAttributes.getBitsPerPixel() / 8L * imageAttributes.getHeight()) * imageAttributes.getWidth())
				+ PiffImage.HEADER_LENGTH;
	}

	/**
	 * Never returns true: a matching size gives false and any mismatch throws, either from readRaw
	 * or from the line below.
	 */
	public boolean isCorrupted() throws ImageException {
		read(true);
		if (getExpectedFileSize() == imageFile.length()) {
			return false;
		}
		throw new ImageException("Corrupted file, expecting " + getExpectedFileSize() + " actual " + imageFile.length());
	}
}
