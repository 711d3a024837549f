/*
 * Reads, writes and samples a PNG camera image backed by a file. read opens the file, decodes it
 * through PNGReader, and records the decoded width and height with setDimension. getPixels samples
 * the original image's raster, and write encodes through ImageIO using the format name from
 * getFormat. The private read(Node) copies selected tEXt metadata entries onto an ImageAttributes
 * object.
 */
package com.melsato.image.png;

import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.melsato.image.viewer.model.ImageAttributes;
import com.melsato.image.viewer.model.ImageFormat;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A {@code PNG} implementation of an {@code Image} to be viewed in a
 * {@code Viewer}.
 *
 */
public class PNGImage extends CameraImage {

	/**
	 * Initiates the object to be ready for the {@code InputStream} associated with the
	 * given {@code File} passed in.
	 *
	 * @param imageFile The file from which to read from.
	 */
	public PNGImage(File imageFile) {
		super(imageFile);
	}

	@Override
	public ImageFormat getFormat() {
		return ImageFormat.PNG;
	}

	@Override
	public BufferedImage read() throws ImageException {
		InputStream input;
		try {
			// The buffer is sized to the file length so the whole file fits in one buffer; an
			// empty file gives size 0, which BufferedInputStream rejects with
			// IllegalArgumentException. PNGReader closes the stream after decoding.
			input = new BufferedInputStream(new FileInputStream(getImageFile()), (int) getImageFile().length());
		} catch (FileNotFoundException e) {
			throw new ImageException(e.getMessage(), e);
		}
		BufferedImage image = new PNGReader(input).getBufferedImage();
		setDimension(new Dimension(image.getWidth(),image.getHeight()));
		return image;
	}

	@Override
	public int[] getPixels(Rectangle rectangle) throws ImageException {
		getCorrected();
		if (this.getOriginal() == null || this.getOriginal().getRaster() == null) throw new ImageException("Could not find the original image");
		// Passing a null array makes the raster allocate width * height * bands ints; a 10x5
		// rectangle on a one-band raster returns 50 samples, row by row.
		return this.getOriginal().getRaster().getPixels(rectangle.x, rectangle.y, rectangle.width, rectangle.height, (int[])null);
	}

	@Override
	public void write(RenderedImage image) throws ImageException {
		try {
			ImageIO.write(image, this.getFormat().getFormatName(), this.getImageFile());
		} catch (IOException e) {
			throw new ImageException(e.getMessage(), e);
		}
	}

	/**
	 * Walks only the direct children of the node. Each entry under a tEXt child must carry keyword
	 * and value attributes. NumOfExposures and ImageNumber go through Integer.parseInt, so
	 * non-numeric text throws NumberFormatException, and unrecognised keywords are ignored.
	 */
	private ImageAttributes read(Node metaData) {
		ImageAttributes imageAttributes = new ImageAttributes();
		NodeList baselist = metaData.getChildNodes();
		for (int i = 0; i < baselist.getLength(); i++) {
			String nodeName = baselist.item(i).getLocalName();
			if (nodeName.equals("tEXt")) {
				NodeList textEntryList = baselist.item(i).getChildNodes();
				for (int j = 0; j < textEntryList.getLength(); j++) {
					String keyword = textEntryList.item(j).getAttributes().getNamedItem("keyword")
						.getNodeValue();
					if (keyword.equals("FileName"))
						imageAttributes.setFileName(
							textEntryList.item(j).getAttributes().getNamedItem("value").getNodeValue());
					if (keyword.equals("NumOfExposures"))
						imageAttributes.setNumOfAllImages(Integer.parseInt(
							textEntryList.item(j).getAttributes().getNamedItem("value").getNodeValue()));
					if (keyword.equals("ImageNumber"))
						imageAttributes.setFlowNum(Integer.parseInt(
							textEntryList.item(j).getAttributes().getNamedItem("value").getNodeValue()));
					if (keyword.equals("ImageLabel"))
						imageAttributes.setFlowChar(
							textEntryList.item(j).getAttributes().getNamedItem("value").getNodeValue());
					if (keyword.equals("RunPath"))
						imageAttributes.setRunDir(new File(
							textEntryList.item(j).getAttributes().getNamedItem("value").getNodeValue()));
				}
			}
		}
		return imageAttributes;
	}
}
