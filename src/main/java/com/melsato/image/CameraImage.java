package com.melsato.image;

import com.melsato.image.viewer.model.ImageFormat;
import com.melsato.image.viewer.model.ImageStatistics;
import com.melsato.image.viewer.model.Lookup;
import com.melsato.ui.UIUtilities;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.RenderedImage;
import java.awt.image.ShortLookupTable;
import java.io.File;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The abstract definition of an image (format) from a camera.
 */
public abstract class CameraImage {

    private static final Log LOG = LogFactory.getLog(CameraImage.class);

    /**
     * Property string literal for {@link #lookupDefault} lowRange property.
     */
    public static final String LOOKUP_LOW_RANGE_PROPERTY = "LOOKUP_LOW_RANGE";
    /**
     * Property string literal for {@link #lookupDefault} highRange property.
     */
    public static final String LOOKUP_HIGH_RANGE_PROPERTY = "LOOKUP_HIGH_RANGE";
    /**
     * Property string literal for {@link #lookupDefault} gamma property.
     */
    public static final String LOOKUP_GAMMA_PROPERTY = "LOOKUP_GAMMA";

    /**
     * Zero display minimum
     */
    protected static final int DISPLAY_MIN = 0x0000;
    /**
     * Maximum unsigned short display range value
     */
    protected static final int DISPLAY_MAX = 0xFFFF;
    /**
     * Maximum unsigned short display range size
     */
    protected static final int DISPLAY_RANGE = DISPLAY_MAX;

    /**
     * The default window used for all new images.
     */
    protected static Lookup lookupDefault = new Lookup(495, 2500, (5d / 11d));

    static {
        /*
         * The default lookup can be overridden by System properties holding
         * the range and gamma data. If there is no property for a value,
         * the built-in default is kept.
         */

        // Low range
        int low = parseNumericProperty(CameraImage.LOOKUP_LOW_RANGE_PROPERTY, lookupDefault.getLowRange()).intValue();

        // high range
        int high = parseNumericProperty(CameraImage.LOOKUP_HIGH_RANGE_PROPERTY, lookupDefault.getHighRange()).intValue();

        // gamma factor double
        double gamma = parseNumericProperty(CameraImage.LOOKUP_GAMMA_PROPERTY, lookupDefault.getGamma()).doubleValue();

        // update default lookup to the native-integer/double types from attempted parsing of properties
        lookupDefault = new Lookup(low, high, gamma);
    }


    /**
     * A property that is present and numeric is returned as a Double. An absent, empty or
     * non-numeric one returns defaultValue, and the parse failure is logged at debug only. Callers
     * truncate with intValue, so "600.9" gives a range bound of 600.
     */
    private static Number parseNumericProperty(String propertyKey, Number defaultValue) {
        Number result = defaultValue;

        String s = System.getProperty(propertyKey);
        try {
            if (s != null) {
                result = Double.parseDouble(s);
            }
        } catch (NumberFormatException ex) {
            LOG.debug(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Get an image based on the specified file.
     *
     * @param imageFile the image file.
     * @return A CameraImage instance for the specified file.
     * @throws ImageException if any error occurs reading the image.
     */
    public static CameraImage create(File imageFile) throws ImageException {
        // The first format whose matcher accepts the file decides the subclass.
        return ImageFactory.getCameraImage(imageFile);
    }

    /**
     * Get an array containing the image data within the specified rectangle.
     *
     * @param imageFile A non-null File containing a PIFF image.
     * @param area      A non-null Rectangle storing the (x, y, width, height) coordinates of the
     *                  retrieval area.
     * @return An array storing the data from the file, at those coordinates.
     * @throws ImageException If an error occurs reading the data.
     */
    public static int[] getPixels(File imageFile, Rectangle area) throws ImageException {
        CameraImage cameraImage = create(imageFile);
        // This is checked only when assertions are enabled. Otherwise any format reaches
        // getPixels.
        assert cameraImage.getFormat() == ImageFormat.PIFF;
        return cameraImage.getPixels(area);
    }

    /**
     * Get the default image lookup used for (re)display.
     *
     * @return An instance of <code>Lookup</code>.
     */
    public static Lookup getDefaultLookup() {
        return lookupDefault;
    }

    /**
     * Set the default image lookup used for (re)display for all images. Note that setting this
     * value while other images are present will not cause any images to be re-displayed.
     * @param lookup lookup to set to default
     */
    public static void setDefaultLookup(Lookup lookup) {
        // Each instance copies lookupDefault into its own lookup field when it is constructed. A
        // new default therefore applies only to images created afterwards.
        lookupDefault = lookup;
    }

    /**
     * Get a <code>ShortLookupTable</code> based on the given gamma-factor and range.
     *
     * @return An instance of <code>ShortLookupTable</code>.
     */
    public static ShortLookupTable createGammaRangedLookupTable(Lookup lookup) {

        // LookupTable storage
        short[] lut = new short[65536];

        // black all the values that are less than our range minimum
        Arrays.fill(lut, 0, lookup.getLowRange(), (short) 0);

        // steps for the adjust operation dynamic range
        double windowRange = lookup.getHighRange() - lookup.getLowRange();

        // The bounds must satisfy 0 <= low <= high <= 65536, or the fills throw. If low == high,
        // this loop does not run and windowRange is never divided by. The white fill then sets
        // lut[low] to 0xFFFF.
        for (int i = lookup.getLowRange(); i < lookup.getHighRange(); i++) {
            double sample = i;
            double sampleDividend = sample - lookup.getLowRange();
            double sampleDivisor = windowRange;
            double fractionOfRange = sampleDividend / sampleDivisor;
            double g = Math.pow(fractionOfRange, lookup.getGamma());
            double outputSample = DISPLAY_MIN;
            // The output is fraction^gamma * 65535. With low 0, high 1000 and gamma 1, sample
            // 500 gives 0.5 * 65535 = 32767.5, stored as 32767.
            outputSample += g * DISPLAY_RANGE;
            // The cast keeps the low 16 bits, so values above 32767 are stored as negative shorts
            // carrying the unsigned display value. For example, 65535 is stored as -1.
            lut[i] = (short) outputSample;
        }

        // white all the remaining values that are more than our range maximum
        Arrays.fill(lut, lookup.getHighRange(), lut.length, (short) 0xFFFF);

        // Offset 0 means each sample value indexes the table directly, across the full 16-bit
        // range.
        return new ShortLookupTable(0, lut);
    }

    /**
     * The Image File
     */
    private final File imageFile;
    /**
     * The Unmodified Image from the RAW data
     */
    private BufferedImage originalImage;
    /**
     * The adjusted image (from the raw data) (final, rendered version)
     */
    private BufferedImage correctedImage;
    /**
     * The lookup used to display.
     */
    private Lookup lookup = lookupDefault;
    /**
     * Save the dimensions so that we don't have to keep asking
     */
    private Dimension dimension = new Dimension(0, 0);

    /**
     * Construct a new instance of the CameraImage
     *
     * @param imageFile The file representing this image.
     */
    protected CameraImage(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Get the format of this image.
     *
     * @return A non-null type corresponding to the type of this image.
     */
    public abstract ImageFormat getFormat();

    /**
     * Get the image file from which this CameraImage is constructed.
     *
     * @return the image file.
     */
    public File getImageFile() {
        return imageFile;
    }

    /**
     * Get the image (which has not been corrected).
     *
     * @return camera image.
     * @throws ImageException if an error occurs reading the image.
     */
    public BufferedImage getOriginal() throws ImageException {
        ensureRead();
        return originalImage;
    }

    /**
     * Get the image corrected with the current lookup.
     *
     * @return camera image.
     * @throws ImageException if an error occurs reading the image.
     */
    public BufferedImage getCorrected() throws ImageException {
        return getCorrected(lookup);
    }

    /**
     * Get the image with a new lookup if it has changed.
     *
     * @param lookupLocal the input {@link Lookup} representing the range and gamma of this image
     * @return camera image.
     * @throws ImageException if an error occurs reading the image.
     */
    public BufferedImage getCorrected(Lookup lookupLocal) throws ImageException {
        ensureRead();

        // A new corrected image is built only when none exists yet or the lookup is not equal to
        // the last one applied. Otherwise the cached image is returned.
        if (correctedImage == null || !lookup.equals(lookupLocal)) {
            adjustCorrected(lookupLocal);
        }

        return correctedImage;
    }

    /**
     * Set the image dimensions. This should be set by an sub-class of {@link CameraImage}.
     *
     * @param dimension spatial dimension instance
     */
    public void setDimension(Dimension dimension) {
        // Every bounds check in this class uses this value. The initial 0x0 puts every point and
        // rectangle out of range.
        this.dimension = dimension;
    }

    /**
     * Get the image dimensions. This should be set by an subclass of {@link CameraImage}.
     *
     * @return spatial dimension instance
     */
    public Dimension getDimension() {
        return dimension;
    }

    /**
     * Gets the single element data value at the specified coordinates, less the dc offset.
     *
     * @param point    non-null point, used directly as the Raster x and y coordinates.
     * @param dcOffset the dc offset to use
     * @return a non-negative number, representing the value as reported by this image's raster at
     *         the specified x and y values. If (x, y) does not reside on this image, however,
     *         {@code -1} is returned to indicate the desired point is not on the image.
     * @throws ImageException if an error reading the underlying image data occurs.
     */
    public int getOriginalDataValue(Point point, int dcOffset) throws ImageException {
        ensureRead();

        final Rectangle rect = new Rectangle(0, 0, dimension.width, dimension.height);
        // contains accepts 0 <= x < width and 0 <= y < height. Pixel values are clamped at 0
        // below, so -1 can only mean "off the image".
        if (!rect.contains(point)) {
            return -1;
        }

        // The four-element buffer allows for up to four bands, but only band 0 is used.
        final int p[] = originalImage.getRaster().getPixel(point.x, point.y, new int[4]);
        // Subtract away the DC offset, becareful not to let it go below a zero value on the image
        // values
        return Math.max(0, p[0] - dcOffset);
    }

    /**
     * <p>Get a array storing the data internal to the specified rectangle.</p> <p>No range
     * is applied; the value in {@code rect.x, rect.y} is addressed by {@code buf[0]}, and the
     * remainder occur along the x dimension before moving along the y dimension.</p>
     * @param rect a non-null region containing the desired raw data.
     * @return a non-null array storing the data inside the specified region. The length of this
     *         array is given by {@code rect.width * rect.height}.
     * @throws ImageException if an error getting the raw data occurs.
     */
    public short[] getRaw(Rectangle rect) throws ImageException {
        ensureRead();
        // The buffer length is rect.width * rect.height, filled row by row starting at (rect.x,
        // rect.y).
        LOG.debug("getRaw - rect:" + rect);

        // simple reference
        final int width = dimension.width;
        final int height = dimension.height;

        // check bounds is available
        if (rect.x < 0 || rect.y < 0 || rect.x + rect.width > width || rect.y + rect.height > height) {
            throw new ImageException("getRaw - Rectangle out of bounds:" + rect);
        }

        // update the buffer with values from our image
        final short buffer[] = new short[rect.width * rect.height];

        // do the majic
        originalImage.getData().getDataElements(rect.x, rect.y, rect.width, rect.height, buffer);

        // fin.
        return buffer;
    }

    /**
     * Adjust (the un-adjusted, native) image using the specified lookup.
     *
     * @param lookup non-null lookup to apply.
     * @throws ImageException if an error occurs reading the underlying data (to get the un-adjusted
     *                        image information).
     */
    private void adjustCorrected(Lookup lookup) throws ImageException {
        // ensure the native image is available
        ensureRead();

        // The lookup is stored first, so a later getCorrected() with no argument reuses it.
        this.lookup = lookup;

        // the filter for loop-kernel
        final LookupTable lut = createGammaRangedLookupTable(lookup);

        // apply the table to a filter
        final BufferedImageOp lkop = new LookupOp(lut, null);

        // adjust the original image
        correctedImage = lkop.filter(originalImage, null);
    }

    /**
     * Get properties of the specified rectangular region of the unadjusted image. Apart from
     * removing the dc offset, no corrections are made to the underlying data before statistics
     * are generated.
     *
     * @param statsArea the desired region.
     * @param dcOffset  the dc offset to use
     * @return
     * @throws ImageException if a problem reading the image occurs.
     */
    public ImageStatistics getStatistics(Shape statsArea, int dcOffset) throws ImageException {
        // convert shape to rectangle
        final Rectangle statsBounds = statsArea.getBounds();
        LOG.debug("getStatistics bounds:" + statsBounds);

        // ensure is not a '1D' line
        if (!UIUtilities.is2D(statsBounds.getSize())) {
            throw new ImageException("Rectangle out of bounds:" + statsArea);
        }

        // the dimension is known once the image is read
        ensureRead();

        // check statsBounds lies within image bounds
        if (statsBounds.x < 0 || statsBounds.y < 0 ||
                statsBounds.x >= dimension.width ||
                statsBounds.y >= dimension.height) {
            throw new ImageException("Rectangle out of bounds:" + statsArea);
        }

        // These are the inclusive far corner. For x=10 and width=5, x2 is 14, which must be below
        // dimension.width. Checking both corners keeps the whole box inside the image.
        final int x2 = statsBounds.x + statsBounds.width - 1;
        final int y2 = statsBounds.y + statsBounds.height - 1;

        if (x2 < 0 ||
                y2 < 0 ||
                x2 >= dimension.width ||
                y2 >= dimension.height) {
            throw new ImageException("Rectangle out of bounds:" + statsArea);
        }

        // perform statistics if the image is actually valid
        LOG.debug("Stats for:" + statsBounds);

        // get the raw values defined by the 'rect'
        final short raw[] = getRaw(statsBounds);
        LOG.info("getRaw raw length:" + raw.length);

        // get stats
        return getStatistics(raw, dcOffset);
    }

    /**
     * Calculate the statistics based on the given short values
     *
     * @param values
     * @param dcOffset the dc offset to use
     * @return
     */
    public ImageStatistics getStatistics(short[] values, int dcOffset) {
        double sum = 0;
        // For an empty array, min stays Integer.MAX_VALUE, max stays 0 and mean is NaN.
        int min = Integer.MAX_VALUE;
        int max = 0;

        // ensure not dc values
        for (short raw : values) {

            // remove dc from value; the samples are unsigned 16-bit values, clamped at 0
            final int value = Math.max(0, (raw & 0xFFFF) - dcOffset);

            sum += value;
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }

        final double mean = values.length == 0 ? Double.NaN : sum / values.length;
        // variance receives the raw values but the dc-removed mean. Its formula (sum d² - (sum
        // d)²/n) / (n-1) does not depend on the mean used. For {10, 12} with mean 7, d is {3, 5}:
        // (34 - 64/2) / 1 = 2, the sample variance of the raw values.
        final double var = variance(values, mean);
        final ImageStatistics stats = new ImageStatistics(min, max, mean, var);
        return stats;
    }

    /**
     * Helper method for getStatistics(Shape) to return the variance of an already-summed-mean-filled array.
     *
     * @param values
     * @param mean   The previously computed average value.
     * @return the variance, or NaN for an empty array
     */
    private static double variance(short values[], double mean) {
        double var = Double.NaN;

        final int length = values.length;
        // A single value has variance 0. An empty array keeps NaN.
        if (length == 1) {
            var = 0.0;
        } else if (length > 1) {
            double accum = 0.0;
            double accum2 = 0.0;
            for (int i = 0; i < length; i++) {
                accum += Math.pow((values[i] & 0xFFFF) - mean, 2.0);
                accum2 += ((values[i] & 0xFFFF) - mean);
            }
            var = (accum - (Math.pow(accum2, 2.0) / length)) / (length - 1);
        }
        return var;
    }

    /**
     * Is the image file corrupted?
     *
     * @return indicates if image is un-readable
     * @throws ImageException if image read fails
     */
    public boolean isCorrupted() throws ImageException {
        ensureRead();
        // This method only ever returns false or throws. Corruption is reported through the
        // exception from the read.
        return false;
    }

    /**
     * Get the image data within the specified rectangle. The returned data may contain values not
     * in the original image, especially if the original image has been clipped or padded.
     *
     * @param rect The region containing image data.
     * @return A non-null array storing the image data, at the given coordinates.
     * @throws ImageException If the file storing the image cannot be read.
     */
    public abstract int[] getPixels(Rectangle rect) throws ImageException;

    /**
     * Read the actual image, somehow.
     *
     * @return A non-null image, somehow.
     * @throws ImageException If an error occurs reading the image. In general, this should be an
     *                        indication that the image specified by {@link #imageFile} is corrupted
     *                        or far too large to be resident in memory.
     */
    protected abstract BufferedImage read() throws ImageException;

    public abstract void write(RenderedImage renderedImage) throws ImageException;

    /**
     * Ensure that the image used for adjustment has been read.
     */
    private void ensureRead() throws ImageException {
        // The image is read lazily on first use. If read throws, originalImage stays null and the
        // next call tries again.
        if (originalImage == null) {
            originalImage = read();
        }
    }
}
