/*
 * Renders a camera image into a scrollable, zoomable panel, caching only the region visible in the
 * viewport at the current scale. ImageLayer lazily creates a single ImageScalePanel and forwards
 * the camera image to it. The panel keeps the corrected full image, a viewport-sized scaled crop,
 * and a toned reference that is set from the crop after each rebuild. Setting the image or the
 * viewport clears these caches. Painting rebuilds them when the view rectangle changes and then
 * reapplies brightness by re-correcting the camera image through a new Lookup.
 */
package com.melsato.image.viewer.layer;

import com.melsato.MathUtilities;
import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.melsato.image.viewer.Brightness;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.model.IntensityTransformer;
import com.melsato.image.viewer.model.Lookup;
import com.melsato.ui.UIUtilities;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageLayer {

    private final Log log = LogFactory.getLog(getClass());

    private ImageScalePanel imagePanel;
    /**
     * Fixed at construction; when true, brightness values pass through
     * IntensityTransformer.transformFrom14To16 before the lookup is built.
     */
    private final boolean transformFrom14To16;

    public ImageLayer(boolean transformFrom14To16) {
        this.transformFrom14To16 = transformFrom14To16;
    }

    /**
     * get() runs first so the panel exists before the image is handed to it.
     */
    public void setCameraImage(CameraImage cameraImage) {
        get();
        imagePanel.setCameraImage(cameraImage);
    }

    public CameraImage getCameraImage() {
        return imagePanel == null ? null : imagePanel.getCameraImage();
    }

    /**
     * The panel is created on first use, and the same instance is returned afterwards.
     */
    public JComponent get() {
        if (imagePanel == null)
            imagePanel = new ImageScalePanel();
        return imagePanel;
    }

    public class ImageScalePanel extends ScaledPanel implements Brightness {

        private CameraImage cameraImage;

        private Image image;
        private Image scaledImage;
        private Image scaledTonedImage;

        private JViewport viewport;
        private Rectangle lastViewportRect;

        private double brightness;

        @Override
        public void setScale(double scale) {
            super.setScale(scale);

            // The crop is rebuilt immediately. Because applyBrightness stores its adjusted result
            // in image, the last brightness setting carries over into the rescaled crop.
            createScaledImage();
            scaledTonedImage = scaledImage;

            repaint();
        }

        @Override
        public void setViewport(JViewport viewport) {
            this.viewport = viewport;
            // Clearing the caches and lastViewportRect forces drawImage to rebuild from the new
            // viewport on the next paint.
            scaledImage = null;
            scaledTonedImage = null;
            lastViewportRect = null;
        }

        public void setCameraImage(CameraImage cameraImage) {
            this.cameraImage = cameraImage;
            try {
                // If correction fails, the error is logged and image stays null, so nothing is
                // drawn until another image is set.
                image = cameraImage == null ? null : cameraImage.getCorrected();
            } catch (ImageException e) {
                log.error(e.getMessage(), e);
                image = null;
            }
            scaledImage = null;
            scaledTonedImage = null;
            lastViewportRect = null;
            repaint();
        }

        public CameraImage getCameraImage() {
            return cameraImage;
        }

        /**
         * Renders only the visible part of the image into an ARGB buffer the size of the view
         * rectangle. lastViewportRect is recorded before the size check, so drawImage treats even
         * an empty view as already built.
         */
        private void createScaledImage() {
            if (image == null || viewport == null)
                return;

            lastViewportRect = viewport.getViewRect();

            if (!UIUtilities.is2D(lastViewportRect.getSize()))
                return;

            scaledImage = new BufferedImage(lastViewportRect.width,
                    lastViewportRect.height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = UIUtilities.to2D(scaledImage.getGraphics());

            double ttx = MathUtilities
                    .safeDouble(-lastViewportRect.x / getScale());
            double tty = MathUtilities
                    .safeDouble(-lastViewportRect.y / getScale());
            AffineTransform translateTransform = AffineTransform
                    .getTranslateInstance(ttx, tty);
            AffineTransform scaleTransform = AffineTransform.getScaleInstance(
                    getScale(), getScale());

            // The combined transform translates first and then scales, so image point p lands at
            // scale*p minus the view origin; at scale 2 with view x=100, image x=60 maps to
            // 2*(60-50)=20 in the buffer.
            scaleTransform.concatenate(translateTransform);
            g2d.drawImage(image, scaleTransform, null);
            g2d.dispose();
        }

        @Override
        public double getBrightness() {
            return brightness;
        }

        @Override
        public void setBrightness(double brightness) {
            this.brightness = brightness;

            // A repaint happens only when applyBrightness reports that a camera image exists.
            if (applyBrightness())
                repaint();
        }

        private boolean applyBrightness() {
            // Adjusted even before a scaled image exists, so the first scaled image is built from
            // the adjusted image.
            if (cameraImage == null)
                return false;

            // The fractional part of the brightness is dropped, so 12.9 becomes 12.
            int transformedIntensity = (int) brightness;

            if (transformFrom14To16)
                transformedIntensity = IntensityTransformer
                        .transformFrom14To16((int) brightness);

            // The new lookup spans from the default low range to low range plus brightness and
            // keeps the default gamma; a low range of 100 and brightness 500 without transform
            // gives Lookup(100, 600, gamma).
            int lowRange = CameraImage.getDefaultLookup().getLowRange();

            Image adjustedBrightnessImage;
            try {
                adjustedBrightnessImage = cameraImage
                        .getCorrected(new Lookup(lowRange, transformedIntensity
                                + lowRange, CameraImage.getDefaultLookup()
                                .getGamma()));
                if (adjustedBrightnessImage != null) {
                    image = adjustedBrightnessImage;
                    createScaledImage();

                    scaledTonedImage = scaledImage;
                }
            } catch (ImageException ex) {
                log.error("adjust raw image", ex);
            }
            // Returns true whenever there is an image, even if the adjustment failed, so
            // setBrightness still repaints.
            return true;
        }

        @Override
        public void paintComponent(Graphics g) {
            drawImage(g);
        }

        private void drawImage(Graphics g) {
            // The crop is rebuilt when it is missing or when the viewport has scrolled or resized
            // since the last build. applyBrightness then re-corrects the image and rebuilds the
            // crop once more.
            if (scaledImage == null || !viewport.getViewRect().equals(
                    lastViewportRect)) {
                createScaledImage();
                applyBrightness();
            }

            // The toned image is preferred, with the plain crop as fallback. Either is drawn at
            // the view rectangle's origin because the buffer covers only the visible region.
            if (scaledTonedImage == null) {
                if (scaledImage != null) {
                    g.drawImage(scaledImage, lastViewportRect.x,
                            lastViewportRect.y, this);
                }
            } else {
                g.drawImage(scaledTonedImage, lastViewportRect.x,
                        lastViewportRect.y, this);
            }
        }
    }
}
