/*
 * Draws a small plus-shaped crosshair on the overview at a point given in full-image coordinates.
 * It converts that point to overview pixels with the shared context's scale factors and insets.
 * The image layer writes those scales during its own draw, so the crosshair must be drawn after it
 * to use the current values. Either setter stores a copy of the point and asks the context to
 * repaint.
 */
package com.melsato.image.viewer.layer.overview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public class CrosshairOverviewLayer extends OverviewLayer {

    private static final int CROSSHAIR_SIZE = 6;
    private static final Color CROSSHAIR_COLOR = new Color(0, 110, 199);
    private static final Stroke STROKE = new BasicStroke(2);

    /**
     * Held in image coordinates, not overview pixels, and starts at the image origin.
     */
    private Point crosshairPosition = new Point(0, 0);

    /**
     * Maps the image point to overview pixels the same way draw does. It stores the point only
     * when that pixel lies inside bounds, given in the overview's own coordinates; otherwise
     * nothing changes.
     */
    public void setCrosshairPosition(Point crosshairPosition, Rectangle bounds) {
        long mx = Math.round(crosshairPosition.getX() * context.xScale);
        long my = Math.round(crosshairPosition.getY() * context.yScale);

        mx += context.insets.left;
        my += context.insets.top;
        if (bounds.contains(new Point2D.Double(mx, my))) {
            setCrosshairPosition(crosshairPosition);
        }
    }

    public void setCrosshairPosition(Point crosshairPosition) {
        // The point is copied, so later changes to the caller's Point do not move the crosshair.
        this.crosshairPosition = new Point(crosshairPosition.x, crosshairPosition.y);
        context.repaint();
    }

    @Override
    public void draw(Graphics2D g2) {
        int mx = (int) Math.round(crosshairPosition.getX() * context.xScale);
        int my = (int) Math.round(crosshairPosition.getY() * context.yScale);

        mx += context.insets.left;
        my += context.insets.top;

        Stroke previousStroke = g2.getStroke();

        g2.setStroke(STROKE);
        g2.setColor(CROSSHAIR_COLOR);
        // Each arm reaches CROSSHAIR_SIZE pixels from the centre. Image point (400, 300) with
        // scale 0.25 and insets of 2 maps to (102, 77), so the arms span x 96 to 108 and y 71 to
        // 83.
        g2.drawLine(mx - CROSSHAIR_SIZE, my, mx + CROSSHAIR_SIZE, my);
        g2.drawLine(mx, my - CROSSHAIR_SIZE, mx, my + CROSSHAIR_SIZE);

        g2.setStroke(previousStroke);
    }

}
