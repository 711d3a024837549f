package com.melsato.ui.dnd;

import com.melsato.ui.GlassPane;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class overlays the top-most component, <code>parent</code> so
 * it can draw an image on the component during drag-n-drop.
 */
public class DragGlassPane
        extends GlassPane
        implements DragSourceMotionListener {

    /**
     * Source-over at 50% alpha draws the dragged image half transparent.
     */
    private final AlphaComposite composite;
    private Image dragged;
    private Point location;

    public DragGlassPane(final JFrame inJFrame) {
        super(inJFrame);
        setOpaque(false);
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               0.5f);
        // Sized to the window once, at construction.
        setSize(inJFrame.getSize());
    }

    public DragGlassPane(final JDialog inJDialog) {
        super(inJDialog);
        setOpaque(false);
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               0.5f);
        setSize(inJDialog.getSize());
    }

    /**
     * Set the image displayed during the drag-n-drop sequence.
     * @param inDragged Image displayed when dragging
     */
    public void setImage(final Image inDragged) {
        dragged = inDragged;
    }

    public void setPoint(final Point inLocation) {
        // A repeated point causes no repaint. On the first call location is null, so equals
        // returns false.
        if (!inLocation.equals(location)) {
            // Without an image the location is not updated, and paintComponent draws nothing.
            if (dragged != null) {
                // old location
                final Point oldLocation =
                        location;
                // store the newest evaluated mouse location
                location = inLocation;
                // get dragged image width and height
                final int width =
                        dragged.getWidth(this);
                final int height =
                        dragged.getHeight(this);
                if (oldLocation != null) {
                    // Erase the previous image. It was drawn 10 px right of the pointer and
                    // centred vertically: y 100 and height 40 give a top of 80.
                    repaint((int) (oldLocation.getX() + 10),
                            (int) (oldLocation.getY() - height/2.0),
                            width,
                            height);
                }
                repaint((int) (inLocation.getX() + 10),
                        (int) (inLocation.getY() - height/2.0),
                        width,
                        height);
            }
        }
    }

    /**
     * Draws the image on the glass pane so the client has visual feedback.
     * @param inGraphics Screen drawing context
     */
    protected void paintComponent(final Graphics inGraphics) {
        // Nothing is drawn until both an image and a point are known.
        if (dragged != null
                && location != null) {
            // conversion is required in order to use AlphaComposite
            Graphics2D g2 = (Graphics2D) inGraphics;
            // Casting to Graphics2D is needed to apply the composite.
            g2.setComposite(composite);
            g2.drawImage(dragged,
                         (int) (location.getX() + 10),
                         (int) (location.getY() - dragged.getHeight(this)/2.0),
                         null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dragMouseMoved(final DragSourceDragEvent inDsde) {
        // get drag point
        Point p =
                new Point(inDsde.getX(),
                          inDsde.getY());
        // Event coordinates are screen-based and must be converted to this pane's space before
        // use.
        SwingUtilities.convertPointFromScreen(p,
                                              this);
        setPoint(p);
    }
}
