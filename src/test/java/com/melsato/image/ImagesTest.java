/*
 * Builds a PIFF file and a 16-bit grey PNG from one pixel pattern, opens each through
 * CameraImage.create, and runs the same checks on both: single values, raw regions, statistics,
 * bounds errors and the corrected image. Both files come from writePiff and writePng, which fill
 * them through pixel(), so every expected value is recomputed from that formula. The last test
 * writes images back out, reads them again, and feeds create an 8-bit PIFF, a truncated PIFF and
 * an empty .tif, each of which must raise ImageException.
 */
package com.melsato.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsato.image.piff.PiffImage;
import com.melsato.image.piff.PiffReader;
import com.melsato.image.piff.PiffWriter;
import com.melsato.image.png.PNGImage;
import com.melsato.image.png.PNGReader;
import com.melsato.image.viewer.model.CameraImageConverter;
import com.melsato.image.viewer.model.ImageStatistics;
import com.melsato.image.viewer.model.Lookup;
import com.jgoodies.binding.value.ValueHolder;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Camera images from PIFF and 16-bit grey PNG files. */
public class ImagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Pixel (x, y) of the test pattern: large values, some above 32767. */
    public static int pixel(int x, int y) {
        // For example, pixel(5, 3) = 5500 + 21000 = 26500 and pixel(30, 0) = 33000. Larger sums
        // wrap modulo 65536, so every value fits in 16 bits.
        return (x * 1100 + y * 7000) % 65536;
    }

    /** A PIFF file: little-endian header of bits, width, height, then 16-bit pixels row by row. */
    public static File writePiff(File file, int bits, int width, int height) throws IOException {
        // Three 4-byte header ints plus 2 bytes per pixel: 32 x 8 gives 12 + 512 = 524 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(12 + 2 * width * height).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(bits).putInt(width).putInt(height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The cast keeps the low 16 bits, so values above 32767 are stored as negative
                // shorts with the same bits.
                buffer.putShort((short) pixel(x, y));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(buffer.array());
        out.close();
        return file;
    }

    /** A 16-bit grey PNG of the pattern with a FileName and an ImageNumber text entry. */
    public static File writePng(File file, int width, int height) throws IOException {
        // TYPE_USHORT_GRAY holds one unsigned 16-bit band, which matches the pattern's range.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.getRaster().setSample(x, y, 0, pixel(x, y));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        // The writer's default metadata for this image type is the base into which the text
        // entries are merged.
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        for (String[] entry : new String[][] { { "FileName", file.getName() }, { "ImageNumber", "7" } }) {
            IIOMetadataNode node = new IIOMetadataNode("tEXtEntry");
            node.setAttribute("keyword", entry[0]);
            node.setAttribute("value", entry[1]);
            text.appendChild(node);
        }
        // mergeTree needs a root named after the native PNG metadata format, with the tEXt node
        // beneath it.
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(text);
        metadata.mergeTree("javax_imageio_png_1.0", root);
        writer.setOutput(ImageIO.createImageOutputStream(file));
        writer.write(new IIOImage(image, null, metadata));
        writer.dispose();
        return file;
    }

    private void checkImage(CameraImage image) throws Exception {
        BufferedImage original = image.getOriginal();
        assertEquals(DataBuffer.TYPE_USHORT, original.getRaster().getTransferType());
        assertEquals(1, original.getRaster().getNumBands());
        // The second argument is subtracted from the stored value: an offset of 100 gives 26500 -
        // 100.
        assertEquals(pixel(5, 3), image.getOriginalDataValue(new Point(5, 3), 0));
        assertEquals(pixel(5, 3) - 100, image.getOriginalDataValue(new Point(5, 3), 100));
        // x = 40 lies past the 32-pixel width, so the result is -1.
        assertEquals(-1, image.getOriginalDataValue(new Point(40, 3), 0));
        short[] raw = image.getRaw(new Rectangle(2, 1, 3, 2));
        // The region is 3 wide, so index 5 is row 1, column 2, which is pixel (4, 2) = 18400. The
        // mask reads the short as unsigned.
        assertEquals(pixel(4, 2), raw[5] & 0xFFFF);
        assertArrayEquals(new int[] { pixel(1, 1), pixel(2, 1) }, image.getPixels(new Rectangle(1, 1, 2, 1)));

        ImageStatistics stats = image.getStatistics(new Rectangle(30, 0, 2, 2), 0);
        // The block holds 33000, 34100, 40000 and 41100, all above 32767, so the statistics only
        // come out right if the samples are treated as unsigned. Min 33000, max 41100, mean 148200
        // / 4 = 37050.
        int[] values = { pixel(30, 0), pixel(31, 0), pixel(30, 1), pixel(31, 1) };
        assertEquals(33000, values[0]);
        assertTrue(values[0] > 32767);
        assertEquals(Math.min(Math.min(values[0], values[1]), Math.min(values[2], values[3])), stats.getMininum());
        assertEquals(Math.max(Math.max(values[0], values[1]), Math.max(values[2], values[3])), stats.getMaximum());
        assertEquals((values[0] + values[1] + values[2] + values[3]) / 4.0, stats.getMean(), 1e-9);
        try {
            // The region runs from x 30 to 34, past the width of 32.
            image.getRaw(new Rectangle(30, 0, 5, 2));
            fail("a region past the edge was read");
        } catch (ImageException expected) {
        }

        BufferedImage corrected = image.getCorrected();
        // The pattern's 0 at the origin stays 0, and (31, 1), whose raw value is 41100, reads full
        // scale 65535.
        assertEquals(0, corrected.getRaster().getSample(0, 0, 0));
        assertEquals(65535, corrected.getRaster().getSample(31, 1, 0) );
        assertTrue(!image.isCorrupted());
    }

    @Test
    public void piffImages() throws Exception {
        // 16 bits per pixel, 32 wide and 8 high.
        File file = writePiff(folder.newFile("a.pif"), 16, 32, 8);
        CameraImage image = CameraImage.create(file);
        assertTrue(image instanceof PiffImage);
        // statistics as the first call on a fresh image
        assertEquals(pixel(2, 3), CameraImage.create(file).getStatistics(new Rectangle(2, 3, 1, 1), 0).getMaximum());
        checkImage(image);
        // The static getPixels reads the region straight from the file.
        assertArrayEquals(new int[] { pixel(3, 4) }, CameraImage.getPixels(file, new Rectangle(3, 4, 1, 1)));
        // A linear window puts its midpoint at half of full scale.
        assertEquals(32767, CameraImage.createGammaRangedLookupTable(new Lookup(0, 1000, 1)).getTable()[0][500]);
    }

    @Test
    public void pngImagesAndTheirText() throws Exception {
        // The upper-case ".PNG" extension still selects PNGImage.
        File file = writePng(folder.newFile("b.PNG"), 32, 8);
        CameraImage image = CameraImage.create(file);
        assertTrue(image instanceof PNGImage);
        checkImage(image);
        com.sun.imageio.plugins.png.PNGMetadata metadata =
                (com.sun.imageio.plugins.png.PNGMetadata) new PNGReader(new FileInputStream(file)).getMetaData();
        assertEquals(16, metadata.IHDR_bitDepth);
        // Colour type 0 is PNG greyscale.
        assertEquals(0, metadata.IHDR_colorType);
        // tEXt_keyword and tEXt_text are parallel lists, so a value sits at its keyword's index.
        assertEquals("b.PNG", metadata.tEXt_text.get(metadata.tEXt_keyword.indexOf("FileName")));
        assertEquals("7", metadata.tEXt_text.get(metadata.tEXt_keyword.indexOf("ImageNumber")));
    }

    @Test
    public void writesReadsAndRejects() throws Exception {
        File file = writePiff(folder.newFile("big.pif"), 16, 32, 8);
        CameraImage source = CameraImage.create(file);
        // The copy is first written as 64 x 64, so the length check shows that PiffWriter replaces
        // the larger file rather than leaving its old tail in place.
        File copy = writePiff(folder.newFile("copy.pif"), 16, 64, 64);
        new PiffWriter().write(source.getOriginal(), copy);
        assertEquals(12 + 2 * 32 * 8, copy.length());
        CameraImage again = CameraImage.create(copy);
        // pixel(31, 7) = 34100 + 49000 = 83100, which wraps to 17564.
        assertEquals(pixel(31, 7), again.getOriginalDataValue(new Point(31, 7), 0));

        File png = new File(folder.getRoot(), "copy.png");
        new PNGImage(png).write(source.getOriginal());
        assertEquals(pixel(31, 7), CameraImage.create(png).getOriginalDataValue(new Point(31, 7), 0));

        File eightBit = folder.newFile("eight.pif");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(eightBit));
        // The header gives 8 bits, width 4 and height 2, followed by eight one-byte pixels.
        out.write(new byte[] { 8, 0, 0, 0, 4, 0, 0, 0, 2, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8 });
        out.close();
        for (File bad : new File[] { eightBit, writePiff(folder.newFile("short.pif"), 16, 8, 8), folder.newFile("c.tif") }) {
            if (bad.getName().equals("short.pif")) {
                // Truncating to 20 bytes leaves the 12-byte header and 4 of the 64 pixels that an
                // 8 x 8 image needs, which would take 140 bytes.
                new FileOutputStream(bad, true).getChannel().truncate(20).close();
            }
            try {
                // The failure may come from create or from getOriginal, and either one satisfies
                // the catch.
                CameraImage.create(bad).getOriginal();
                fail("read " + bad.getName());
            } catch (ImageException expected) {
            }
        }
        // For an image that cannot be read, the converter yields null instead of throwing.
        assertEquals(null, new CameraImageConverter(new ValueHolder(CameraImage.create(eightBit))).getValue());
        PiffReader reader = new PiffReader(file);
        reader.read(true);
        assertEquals(32, reader.getImageAttributes().getWidth());
    }
}
