/*
 * Writes PIFF files by memory-mapping the destination. A 12-byte little-endian header holds 16,
 * the width and the height, followed by the samples as little-endian shorts. One method takes a
 * RenderedImage and writes pixel data only when its transfer type is unsigned short; the other
 * takes a raw short array with given dimensions. Both empty the file first and force each mapped
 * region to disk. On an I/O error, both close the channel and delete the partial file through
 * removeFile.
 */
package com.melsato.image.piff;

import com.melsato.FileUtilsImpl;
import com.melsato.SaferFileChannelMap;
import com.melsato.image.ImageException;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PiffWriter {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * For an image whose transfer type is not unsigned short, only the header is written, so the
	 * file is shorter than the size the header implies, and PiffReader rejects it.
	 */
	public void write(final RenderedImage image, final File destination) throws ImageException {
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(destination, "rw").getChannel();
			// An existing longer file is cut, so no old data is left after the new image.
			channel.truncate(0);

			final MappedByteBuffer fileHeader = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_WRITE, 0L,
					PiffImage.HEADER_LENGTH);
			fileHeader.order(ByteOrder.LITTLE_ENDIAN);
			// Depth is always written as 16, whatever the image's sample size, which is the only
			// depth PiffReader accepts.
			fileHeader.putInt(16);
			fileHeader.putInt(image.getWidth());
			fileHeader.putInt(image.getHeight());
			fileHeader.force();

			// For a single-band ushort image this returns one short per pixel, row by row. Mapping
			// from the header end with 2 bytes per sample grows the file to its final size.
			final Object data = image.getData().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
			if (image.getData().getTransferType() == DataBuffer.TYPE_USHORT) {
				final short[] shorts = (short[]) data;
				final MappedByteBuffer fileData = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_WRITE,
						PiffImage.HEADER_LENGTH, shorts.length * 2);
				fileData.order(ByteOrder.LITTLE_ENDIAN);
				final ShortBuffer shortBuffer = fileData.asShortBuffer();
				shortBuffer.rewind();
				shortBuffer.put(shorts);
				fileData.force();
			}
		} catch (final IOException e) {
			log.info("write ex:" + e.getMessage());
			removeFile(destination, channel);
			throw new ImageException(e.getMessage(), e);
		} finally {
			new FileUtilsImpl().close(channel);
		}
	}

	/**
	 * The caller must supply w·h samples in row order. shorts.length is not compared with w·h, so
	 * the file length follows the array.
	 */
	public void write(final short[] shorts, final int w, final int h, final File destination) throws ImageException {
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(destination, "rw").getChannel();
			// An existing longer file is cut, so no old data is left after the new image.
			channel.truncate(0);

			final MappedByteBuffer fileHeader = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_WRITE, 0L,
					PiffImage.HEADER_LENGTH);
			fileHeader.order(ByteOrder.LITTLE_ENDIAN);
			fileHeader.putInt(16);
			fileHeader.putInt(w);
			fileHeader.putInt(h);
			fileHeader.force();

			final MappedByteBuffer fileData = SaferFileChannelMap.map(channel, FileChannel.MapMode.READ_WRITE,
					PiffImage.HEADER_LENGTH, shorts.length * 2);
			fileData.order(ByteOrder.LITTLE_ENDIAN);
			final ShortBuffer shortBuffer = fileData.asShortBuffer();
			shortBuffer.rewind();
			shortBuffer.put(shorts);
			fileData.force();
		} catch (final IOException e) {
			log.info("write ex:" + e.getMessage());
			removeFile(destination, channel);
		} finally {
			new FileUtilsImpl().close(channel);
		}
	}

	private void removeFile(final File destination, final Channel channel) {
		// An open channel is closed first. Deletes only when a channel was opened, is closed, and the
		// file exists. A failed delete is logged, not thrown.
		if (channel != null && channel.isOpen()) {
			try {
				channel.close();
			} catch (final IOException e) {
				log.warn("close ex:" + e.getMessage());
			}
		}
		// A null channel means opening failed, so a file that already existed at the destination
		// is left in place.
		if (channel != null && !channel.isOpen() && destination.exists()) {
			log.debug("destination file len:" + destination.length());
			log.info("delete file:" + destination.getAbsolutePath());

			if (!destination.delete()) {
				log.warn("File was unexpectedly not deleted:" + destination.getAbsolutePath());
			}
		}
	}

}
