/*
 * Paints the image scaled to fit the overview's inner area and records the image's full size in
 * the shared context. On every draw it recomputes the x and y scale from the inner size and the
 * full size; the crosshair layer and the overview's click mapping then read those scales. The
 * image is drawn from a cached scaled copy, which is rebuilt when its width no longer matches.
 */
package com.melsato.image.viewer.layer.overview;

import com.melsato.MathUtilities;
import com.melsato.ui.UIUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ImageOverviewLayer extends OverviewLayer {

    private Image image;
    private Image scaledImage;

    public void setImage(Image image) {
        this.image = image;
        // Clearing the cache makes the next draw rebuild it from the new image.
        this.scaledImage = null;
        if (this.image != null) {
            context.unScaledDimensionSet = true;
            context.unScaledWidth = image.getWidth(null);
            context.unScaledHeight = image.getHeight(null);
        }
        context.repaint();
    }

    public Image getImage() {
        return image;
    }

    private Image createScaledImage(Dimension size) {
        if (image != null && UIUtilities.is2D(size)) {
            // ARGB keeps any transparent areas of the image transparent in the copy.
            final Image scaledImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = UIUtilities.to2D(scaledImage.getGraphics());
            final AffineTransform at;

            at = AffineTransform.getScaleInstance(context.xScale, context.yScale);
            g2d.drawImage(image, at, null);
            g2d.dispose();
            return scaledImage;
        }
        return null;
    }

    @Override
    public void draw(Graphics2D g) {
        final int width = context.getInsetInnerWidth();
        final int height = context.getInsetInnerHeight();

        // For example, an inner area of 200x100 and an image of 800x400 give an xScale and yScale
        // of 0.25.
        context.xScale = MathUtilities.safeDouble((double) width / context.unScaledWidth);
        context.yScale = MathUtilities.safeDouble((double) height / context.unScaledHeight);

        drawImage(g, new Rectangle(context.insets.left + 1, context.insets.top + 1, width, height));
    }

    private void drawImage(Graphics g, Rectangle area) {
        // The cache is reused while its width equals the area width; otherwise createScaledImage
        // builds a new one. That method returns null when there is no image or when
        // UIUtilities.is2D rejects the size.
        scaledImage = scaledImage != null && area.width == scaledImage.getWidth(null) ? scaledImage : createScaledImage(area.getSize());

        if (scaledImage != null && UIUtilities.is2D(area.getSize())) {
            g.drawImage(scaledImage, area.x, area.y, area.width, area.height, null);
        }
    }
}
