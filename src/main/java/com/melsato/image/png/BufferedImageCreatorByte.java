/*
 * Turns a buffer's remaining bytes into an opaque single-band 8-bit grayscale BufferedImage.
 * createByte copies the bytes into an array and passes them to createRasterByte, which wraps them
 * as a row-major raster at origin (0,0).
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
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class BufferedImageCreatorByte implements BufferedImageCreator {
	/**
	 * Evaluates to 8/8 - 1 = 0, which equals DataBuffer.TYPE_BYTE, so getDataTypeSize gives 8 bits
	 * per sample.
	 */
	private static final int TYPE = Byte.SIZE / Byte.SIZE - 1;

	@Override
	public BufferedImage create(ByteBuffer buffer, Dimension dimension) {
		return createByte(buffer, dimension);
	}

	private static BufferedImage createByte(ByteBuffer buffer, Dimension dimension) {
		ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
			new int[] { DataBuffer.getDataTypeSize(TYPE) }, false, false, Transparency.OPAQUE, TYPE);
		// Reading through the read-only duplicate leaves the caller's buffer position untouched.
		ByteBuffer bytebuffer = buffer.asReadOnlyBuffer();
		byte[] raw = new byte[bytebuffer.remaining()];
		bytebuffer.get(raw);
		WritableRaster wr = createRasterByte(dimension, raw);
		Hashtable<String, String> properties = new Hashtable<>(0);
		return new BufferedImage(colorModel, wr, true, properties);
	}

	private static WritableRaster createRasterByte(Dimension dimension, byte[] data) {
		// With pixel stride 1 and scanline stride equal to width, pixel (x, y) sits at index y *
		// width + x; for width 640, pixel (3, 2) is at 1283.
		SampleModel csm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, dimension.width, dimension.height, 1, dimension.width, new int [] { 0 });
		DataBuffer dataBuf = new DataBufferByte(data, dimension.width);
		return Raster.createWritableRaster(csm, dataBuf, new Point(0,0));
	}

}
