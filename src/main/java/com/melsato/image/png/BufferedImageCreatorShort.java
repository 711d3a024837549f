/*
 * Turns a buffer's remaining bytes into an opaque single-band 16-bit grayscale BufferedImage.
 * createShort views the bytes as shorts and copies them into an array, which createRasterShort
 * wraps as a row-major raster at origin (0,0).
 */
package com.melsato.image.png;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Hashtable;

public class BufferedImageCreatorShort implements BufferedImageCreator {
	/**
	 * Evaluates to 16/8 - 1 = 1, which equals DataBuffer.TYPE_USHORT, so getDataTypeSize gives 16
	 * bits per sample.
	 */
	private static final int TYPE = Short.SIZE / Byte.SIZE - 1;

	@Override
	public BufferedImage create(ByteBuffer bytes, Dimension dimension) {
		return createShort(bytes, dimension);
	}

	private static BufferedImage createShort(ByteBuffer buffer, Dimension dimension) {
		ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
			new int[] { DataBuffer.getDataTypeSize(TYPE) }, false, false, Transparency.OPAQUE, TYPE);
		// The view starts at the buffer's position and uses its byte order; an odd trailing byte
		// is dropped, so 9 remaining bytes give 4 samples.
		ShortBuffer shortBuffer = buffer.asShortBuffer();
		short[] rawShorts = new short[shortBuffer.remaining()];
		shortBuffer.get(rawShorts);
		WritableRaster wr = createRasterShort(dimension, rawShorts);
		Hashtable<String, String> properties = new Hashtable<>(0);
		return new BufferedImage(colorModel, wr, true, properties);
	}

	private static WritableRaster createRasterShort(Dimension dimension, short[] data) {
		SampleModel csm = new ComponentSampleModel(DataBuffer.TYPE_USHORT, dimension.width, dimension.height, 1, dimension.width, new int [] { 0 });
		// Samples are treated as unsigned, so a stored short of -1 reads as 65535.
		DataBuffer dataBuf = new DataBufferUShort(data, dimension.width);
		return Raster.createWritableRaster(csm, dataBuf, new Point(0,0));
	}
}
