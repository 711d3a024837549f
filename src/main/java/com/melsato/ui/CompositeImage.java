/*
 * Builds a Swing panel that paints an image, optionally with a soft black drop shadow beneath it,
 * each layer drawn with its own transform and alpha. Each constructor gets a source image (read
 * from a file, painted from a component, or given directly) and passes it to init. init copies it
 * into mImage, builds the shadow from the blurred alpha channel, sets both transforms and sizes
 * the panel to the union of the transformed layers. calculateSize also derives mAnchorDelta, which
 * the overridden setLocation adds to every requested position, so the chosen anchor point of the
 * image, not the panel corner, lands there. The static helpers convert between ARGB images and
 * one-byte gray alpha masks.
 */
package com.melsato.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBuffer;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeImage extends JPanel
{
    private final static Log LOG = LogFactory.getLog(CompositeImage.class);

    private static final float SHADOW_ALPHA_DEFAULT = 0.2f;
    private static final float IMAGE_ALPHA_DEFAULT = 0.7f;

    /**
     * Working copy of the picture, created as TYPE_INT_ARGB_PRE; it stays null if the file
     * constructor failed to read its file.
     */
    private BufferedImage mImage;
    private final AffineTransform mImageTransform = new AffineTransform();
    private float mImageAlpha = IMAGE_ALPHA_DEFAULT;
    
    /**
     * Black image whose alpha is the blurred alpha of mImage, 2 * BLUR_SIZE pixels larger in each
     * dimension; null when no shadow was requested.
     */
    private BufferedImage mShadowImage;
    private final AffineTransform mShadowTransform = new AffineTransform();
    private float mShadowAlpha = SHADOW_ALPHA_DEFAULT;

    /**
     * Reused scratch point: setLocation overwrites it with the requested position and then shifts
     * it by mAnchorDelta.
     */
    private final Point mParentLocation = new Point();
    /**
     * Offset from the requested location to the panel's top-left corner, recomputed by
     * calculateSize from the anchor and the transformed image bounds.
     */
    private final Point mAnchorDelta = new Point();
    
    /**
     * One of the ANCHOR_ constants; calculateSize treats any other value as the panel origin,
     * which gives a zero delta.
     */
    private int mAnchorLocation;        

    public final static int ANCHOR_TOP_LEFT = 1;
    public final static int ANCHOR_CENTER = 2;
    
    /**
     * This must be an odd number for symmetry
     */
    private final static int BLUR_SIZE = 9;

    /**
     * On an IOException the error is only logged, so the panel keeps null layers, a zero size and
     * paints nothing.
     */
    public CompositeImage(File inImageFile, boolean inMakeDropShadow)
    {
        try
        {
            BufferedImage tmpImage = ImageIO.read(inImageFile);
            init(tmpImage, inMakeDropShadow);
        }
        catch (IOException inException)
        {
            LOG.error(inException);
        }        
    }
    
    /**
     * The image is sized from inBounds, whose width and height are first clamped in place to the
     * parent's size, so the caller's Rectangle is modified; inBounds.x and y are not used.
     */
    public CompositeImage(Component inComponent,
                          Rectangle inBounds,
                          boolean inMakeDropShadow)
    {
        // clip the sizes
        
        Container compParent = inComponent.getParent();
        
        if (compParent != null)
        {
            Rectangle parentBounds = compParent.getBounds();

            if (inBounds.width > parentBounds.getWidth())
            {
                inBounds.width = parentBounds.width; 
            }
            if (inBounds.height > parentBounds.getHeight())
            {
                inBounds.height = parentBounds.height; 
            }
        }
        
        mImage = new BufferedImage((int) inBounds.getWidth(),
                                   (int) inBounds.getHeight(),
                                   BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D graphics = mImage.createGraphics();

        // Painting is clipped to the component's own size; any part of the new image beyond it
        // stays transparent.
        graphics.setClip(0, 0, inComponent.getWidth(), inComponent.getHeight());
        inComponent.paint(graphics);

        graphics.dispose();

        // mImage is already set here, so makeImageLayer keeps this image instead of copying it
        // again.
        init(mImage, inMakeDropShadow);
    }

    public CompositeImage(Image inImage, boolean inMakeDropShadow)
    {
        init(inImage, inMakeDropShadow);
    }
    
    /**
     * The anchor must be set before createLayers, whose calculateSize uses it, and the shadow must
     * exist before setImageTransform, which centres the image inside the padded shadow. With the
     * image at (9, 9) and the shadow moved by (8, 8), the shadow's content ends up 8 pixels right
     * of and below the image.
     */
    private void init(Image inImage, boolean inMakeDropShadow)
    {
        setAnchorLocation(ANCHOR_CENTER);
        
        createLayers(inImage, inMakeDropShadow);
        
        setImageTransform(new AffineTransform());
        setShadowTransform(AffineTransform.getTranslateInstance(8.0, 8.0));
        
        calculateSize();

    }
    
    /**
     * Treats the coordinates as where the anchor point should go, and places the panel at that
     * point plus mAnchorDelta. With ANCHOR_TOP_LEFT and a shadow the image starts at (9, 9), the
     * delta is (-9, -9), and setLocation(200, 100) puts the panel at (191, 91).
     */
    @Override
    public void setLocation(int inParentX, int inParentY)
    {
        mParentLocation.setLocation(inParentX, inParentY);        
        calculateOffsetLocation(mParentLocation);
        super.setLocation(mParentLocation.x, mParentLocation.y);
    }
    
    @Override
    public void setLocation(Point inParentLocation)
    {
        // The values are copied into mParentLocation, so the caller's Point is not shifted.
        mParentLocation.setLocation(inParentLocation);
        calculateOffsetLocation(mParentLocation);
        super.setLocation(mParentLocation);
    }
    
    private void calculateOffsetLocation(Point inParentLocation)
    {
        inParentLocation.translate(mAnchorDelta.x, mAnchorDelta.y);
    }
    
    /**
     * Calculate and apply the size of the composite image
     */
    private void calculateSize()
    {
        // Each layer's bounds are its pixel rectangle mapped through its transform, so rotation or
        // scaling changes the panel size.
        Rectangle2D imageBounds = new Rectangle2D.Float(0, 0, mImage.getWidth(), mImage.getHeight());
        Shape imageShape = mImageTransform.createTransformedShape(imageBounds);
        
        imageBounds = imageShape.getBounds2D();        

        Rectangle2D shadowBounds;
        
        if (mShadowImage != null)
        {
            shadowBounds = new Rectangle2D.Float(0, 0, mShadowImage.getWidth(), mShadowImage.getHeight());
            Shape shadowShape = mShadowTransform.createTransformedShape(shadowBounds);
            shadowBounds = shadowShape.getBounds2D();
        }
        else
        {
            shadowBounds = new Rectangle2D.Float();
        }

        // totalBounds starts as an empty rectangle at the origin, so the union always reaches back
        // to (0, 0). For a 100x50 image with a shadow, the image reaches (109, 59) and the 118x68
        // shadow at (8, 8) reaches (126, 76), giving a 126x76 panel; without a shadow the panel is
        // 100x50.
        Rectangle2D totalBounds = new Rectangle2D.Float();
        
        totalBounds.add(imageBounds);        
        totalBounds.add(shadowBounds);
                
        int width = (int) Math.ceil(totalBounds.getWidth());
        int height = (int) Math.ceil(totalBounds.getHeight());
        
        Dimension size = new Dimension(width, height);
        
        // All four sizes are set alike so layout managers keep the panel at exactly the layers'
        // size.
        setSize(size);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);

        int imageAnchorPointX = 0;
        int imageAnchorPointY = 0;
        
        // The anchor is taken from the transformed image bounds only, not from the shadow, and is
        // truncated to ints.
        switch (mAnchorLocation)
        {
            case ANCHOR_TOP_LEFT:
            {
                imageAnchorPointX = (int) imageBounds.getX();
                imageAnchorPointY = (int) imageBounds.getY();
                
                break;
            }
            case ANCHOR_CENTER:
            {
                imageAnchorPointX = (int) imageBounds.getCenterX();
                imageAnchorPointY = (int) imageBounds.getCenterY();
                
                break;
            }
        }

        // The delta moves the anchor point onto the requested location. Example: with a 100x50
        // image and a shadow, ANCHOR_CENTER gives a centre of (59,34) and a delta of (-59,-34).
        mAnchorDelta.x = -imageAnchorPointX;
        mAnchorDelta.y = -imageAnchorPointY;
    }
    
    @Override
    protected void paintComponent(Graphics inGraphics)
    {
        // The shadow is painted before the image so the image lies over it, each with its own
        // SRC_OVER alpha.
        Graphics2D graphics2D = (Graphics2D) inGraphics;

        AffineTransform originalTranform = graphics2D.getTransform();

        AffineTransform localTransform = new AffineTransform();
        
        if (mShadowImage != null)
        {
            localTransform.setTransform(originalTranform);
            // The shadow transform is concatenated, so it acts in component coordinates before the
            // graphics transform. The image transform below is concatenated the same way.
            localTransform.concatenate(mShadowTransform);
            graphics2D.setTransform(localTransform);
            graphics2D.setComposite(
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               mShadowAlpha));
            graphics2D.drawImage(mShadowImage, 0, 0, null);
        }
        
        if (mImage != null)
        {
            localTransform.setTransform(originalTranform);
            localTransform.concatenate(mImageTransform);
            graphics2D.setTransform(localTransform);
            graphics2D.setComposite(
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               mImageAlpha));
            graphics2D.drawImage(mImage, 0, 0, null);
        }
        
        graphics2D.setTransform(originalTranform);

    }
    
    /**
     * The shadow step reads mImage, so the image layer must be built first.
     */
    private void createLayers(Image inImage, boolean inMakeDropShadow)
    {
        makeImageLayer(inImage);
        
        if (inMakeDropShadow)
        {
            makeShadowLayer(); 
        }
        
        calculateSize();
        
    }
    
    private void makeShadowLayer()
    {
        // The shadow starts from the image's alpha mask, drawn into a gray canvas with BLUR_SIZE
        // pixels of margin on each side; for a 100x50 image the canvas is 118x68 and the mask sits
        // at (9, 9).
        BufferedImage rawAlphaImage = getAlphaImage(mImage);
        BufferedImage paddedShadowImage = new BufferedImage(rawAlphaImage.getWidth() + BLUR_SIZE + BLUR_SIZE,
                                                            rawAlphaImage.getHeight() + BLUR_SIZE + BLUR_SIZE,
                                                            BufferedImage.TYPE_BYTE_GRAY);
                
        Graphics2D graphics = paddedShadowImage.createGraphics();
        
        int shadowOffsetX = (paddedShadowImage.getWidth() - rawAlphaImage.getWidth()) / 2;
        int shadowOffsetY = (paddedShadowImage.getHeight() - rawAlphaImage.getHeight()) / 2;
        
        graphics.drawImage(rawAlphaImage,
                shadowOffsetX,
                shadowOffsetY,
                null);
        
        graphics.dispose();
        
        Kernel kernel = makeKernal(BLUR_SIZE);
        // ConvolveOp's default edge handling sets pixels within half a kernel of the border to
        // zero; the margin keeps the mask far enough inside that the blur spreads out without
        // being cut off.
        BufferedImageOp op = new ConvolveOp(kernel);
        paddedShadowImage = op.filter(paddedShadowImage, null);
        
        // A black ARGB image of the same size receives the blurred gray as its alpha, giving a
        // soft black shadow.
        mShadowImage = new BufferedImage(paddedShadowImage.getWidth(),
                                         paddedShadowImage.getHeight(),
                                         BufferedImage.TYPE_INT_ARGB_PRE);
        
        Graphics2D shadowGraphics = mShadowImage.createGraphics();
        shadowGraphics.setColor(new Color(0.0f, 0.0f, 0.0f));
        shadowGraphics.fillRect(0, 0, mShadowImage.getWidth(), mShadowImage.getHeight());
        shadowGraphics.dispose();
        
        setAlphaImage(mShadowImage, paddedShadowImage);
    }
    
    private void makeImageLayer(Image inImage)
    {
        // An image set earlier, as by the component constructor, is kept as it is.
        if (mImage == null)
        {
            mImage = copyImage(inImage);
        }
    }

    /**
     * Draws any Image into a new TYPE_INT_ARGB_PRE image of the same size, the int-per-pixel
     * layout that the static alpha helpers work on.
     */
    public static BufferedImage copyImage(Image inImage)
    {
        BufferedImage image = new BufferedImage(inImage.getWidth(null),
                inImage.getHeight(null),
                                                BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.drawImage(inImage, 0, 0, null);
        imageGraphics.dispose();
        
        return image;

    }
    
    /**
     * Box-blur kernel of inSize x inSize equal weights that sum to 1, so flat areas keep their
     * value; for 9, each of the 81 weights is 1/81.
     */
    private static Kernel makeKernal(int inSize)
    {
        float[] values = new float[inSize * inSize];
        float value = 1.0f / (inSize * inSize);

        for (int i=0; i<values.length; i++)
        {
            values[i] = value;
        }

        return new Kernel(inSize, inSize, values);
    }

    /**
     * Produces an ARGB_PRE image holding the gray version of image, converted through a one-byte
     * gray image by two ColorConvertOps.
     */
    public static BufferedImage createLuminanceImage(BufferedImage image)
    {
        BufferedImage tempGrayByteImage = convertToGrayByteImage(image);
        
        BufferedImage tmpImage = new BufferedImage(image.getWidth(),
                                                   image.getHeight(),
                                                   BufferedImage.TYPE_INT_ARGB_PRE);
        
        BufferedImageOp op = new ColorConvertOp(null);
        
        return op.filter(tempGrayByteImage, tmpImage);
    }
    
    /**
     * Returns inImage itself, not a copy, when it is already TYPE_BYTE_GRAY; otherwise it returns
     * a new gray image converted by ColorConvertOp.
     */
    private static BufferedImage convertToGrayByteImage(BufferedImage inImage)
    {
        BufferedImage outGrayImage = inImage;
        
        if (inImage.getType() != BufferedImage.TYPE_BYTE_GRAY)
        {
            BufferedImage tmpImage = new BufferedImage(inImage.getWidth(),
                                                       inImage.getHeight(),
                                                       BufferedImage.TYPE_BYTE_GRAY);
            
            ColorConvertOp op = new ColorConvertOp(null);

            outGrayImage = op.filter(inImage, tmpImage);
        }

        return outGrayImage;
    }
    
    /**
     * Replaces the alpha of inImage with the gray values of inGrayImage, pixel for pixel. When the
     * element counts or bank counts of the two buffers differ, inImage is left unchanged without
     * any error.
     */
    public static void setAlphaImage(BufferedImage inImage,
                                     BufferedImage inGrayImage)
    {
        int imageType = inImage.getType();
        
        if (imageType != BufferedImage.TYPE_INT_ARGB &&
            imageType != BufferedImage.TYPE_INT_ARGB_PRE)
        {
            throw new IllegalArgumentException("Image must be of TYPE_INT_ARGB or TYPE_INT_ARGB_PRE");
        }
        
        BufferedImage alphaImage = convertToGrayByteImage(inGrayImage);
        
        Raster alphaRaster = alphaImage.getRaster();

        DataBuffer alphaDataBuffer = alphaRaster.getDataBuffer();
        
        // getData returns a copy, so the new values go into a fresh raster that setData writes
        // back at the end.
        Raster tmpRaster = inImage.getData();
        WritableRaster imageRaster = tmpRaster.createCompatibleWritableRaster();
        
        DataBuffer imageSrcDataBuffer = tmpRaster.getDataBuffer();
        DataBuffer imageDestDataBuffer = imageRaster.getDataBuffer();
        
        int numAlphaRasterBanks = alphaDataBuffer.getNumBanks();
        int alphaSize = alphaDataBuffer.getSize();
        
        int numImageRasterBanks = imageSrcDataBuffer.getNumBanks();
        int imageSize = imageSrcDataBuffer.getSize();

        if (imageSize == alphaSize &&
                numImageRasterBanks == numAlphaRasterBanks)
        {
            for (int i=0; i<imageSize; i++)
            {
                int alphaPixel = alphaDataBuffer.getElem(i);
                int imagePixel = imageSrcDataBuffer.getElem(i);
                // The gray byte becomes the top byte of a mask with all colour bits set. ANDing
                // keeps the colour and makes the alpha the AND of the old alpha and the gray
                // value: opaque black 0xFF000000 with gray 0x80 becomes 0x80000000.
                int imageAlpha = ((alphaPixel & 0xff) << 24) | 0x00ffffff;
                imagePixel = imagePixel & imageAlpha;
                imageDestDataBuffer.setElem(i, imagePixel);
            }
                
            inImage.setData(imageRaster);
        }
    }
    
    /**
     * Returns null when no image was loaded.
     */
    public BufferedImage getAlphaImage()
    {
        BufferedImage alpha = null;
        
        if (mImage != null)
        {
            alpha = getAlphaImage(mImage);
        }
        
        return alpha;
    }

    /**
     * Returns null when no shadow was made.
     */
    public BufferedImage getShadowAlphaImage()
    {
        BufferedImage alpha = null;
        
        if (mShadowImage != null)
        {
            alpha = getAlphaImage(mShadowImage);
        }
        
        return alpha;
    }

    /**
     * Copies the top byte of each int pixel into a one-byte gray image of the same size. Elements
     * are paired by index, so the result is only filled when both buffers have the same element
     * and bank counts, as with an int-packed ARGB image; otherwise an all-black gray image is
     * returned.
     */
    public static BufferedImage getAlphaImage(BufferedImage image)
    {
        Raster sourceRaster = image.getData();
        DataBuffer srcDataBuffer = sourceRaster.getDataBuffer();

        BufferedImage alphaImage = new BufferedImage(image.getWidth(),
                                                     image.getHeight(),
                                                     BufferedImage.TYPE_BYTE_GRAY);
        
        Raster tempRaster = alphaImage.getData();
        WritableRaster alphaRaster = tempRaster.createCompatibleWritableRaster();

        DataBuffer alphaDataBuffer = alphaRaster.getDataBuffer();
        
        int numSrcRasterBanks = srcDataBuffer.getNumBanks();
        int srcSize = srcDataBuffer.getSize();
        
        int numAlphaRasterBanks = alphaDataBuffer.getNumBanks();
        int alphaSize = alphaDataBuffer.getSize();
        
        if (srcSize == alphaSize &&
            numSrcRasterBanks == numAlphaRasterBanks)
        {
            for (int i=0; i<srcSize; i++)
            {
                int srcPixel = srcDataBuffer.getElem(i);
                int alphaPixel = (srcPixel & 0xff000000) >> 24;
                alphaDataBuffer.setElem(i, alphaPixel);
            }
            
            alphaImage.setData(alphaRaster);
        }
        
        return alphaImage;
        
    }

    /**
     * Returns the live field, which includes the centring translation that setImageTransform
     * appends.
     */
    public AffineTransform getImageTransform()
    {
        return mImageTransform;
    }

    /**
     * Copies the transform and, when a shadow exists, appends half the size difference so the
     * image sits centred in the padded shadow, (9, 9) for a 9-pixel blur. Because translate is
     * appended, it acts in image space before the given transform, so a scale of 2 moves the image
     * by 18 pixels. Null is ignored.
     */
    public void setImageTransform(AffineTransform inImageTransform)
    {
        if (inImageTransform != null)
        {
            mImageTransform.setTransform(inImageTransform);
            
            if (mShadowImage != null)
            {
                int deltaX = (mShadowImage.getWidth() - mImage.getWidth()) / 2;
                int deltaY = (mShadowImage.getHeight() - mImage.getHeight()) / 2;
                mImageTransform.translate(deltaX, deltaY);
            }
            
            calculateSize();
        }
    }

    public float getImageAlpha()
    {
        return mImageAlpha;
    }

    public void setImageAlpha(float imageAlpha)
    {
        this.mImageAlpha = imageAlpha;
    }

    public AffineTransform getShadowTransform()
    {
        return mShadowTransform;
    }

    /**
     * Copies the transform and resizes the panel; null is ignored, and unlike the image transform
     * no centring is added.
     */
    public void setShadowTransform(AffineTransform inShadowTransform)
    {
        if (inShadowTransform != null)
        {
            mShadowTransform.setTransform(inShadowTransform);
            
            calculateSize();
        }
    }

    public float getShadowAlpha()
    {
        return mShadowAlpha;
    }

    public void setShadowAlpha(float shadowAlpha)
    {
        this.mShadowAlpha = shadowAlpha;
    }

    public int getAnchorLocation()
    {
        return mAnchorLocation;
    }

    /**
     * Only stored here; the delta is recomputed the next time calculateSize runs, such as from
     * setImageTransform or setShadowTransform.
     */
    public void setAnchorLocation(int anchorLocation)
    {
        this.mAnchorLocation = anchorLocation;
    }

}
