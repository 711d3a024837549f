/*
 * Hosts the overview layers in a bordered Swing component and gives them one shared context, whose
 * repaint invalidates and repaints this component. Each paint first refreshes the context's insets
 * and size, then fills the dark background. The layers then draw in array order, so earlier layers
 * paint underneath and can set values, such as the scales, that later layers read. Clicks in
 * component pixels are mapped back to image coordinates using the scales from the last paint.
 */
package com.melsato.image.viewer.layer.overview;

import com.melsato.MathUtilities;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class OverviewComponent extends JComponent 
{
    private static final int PREFERRED_SIZE = 100;
    private static final Color BACKGROUND_COLOR = new Color(50, 50, 50);
    public static final Border COMPOUND_BORDER = BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createLoweredBevelBorder()
    );

    private final OverviewLayer[] overviewLayers;
    private final OverviewContext context;

    public OverviewComponent(OverviewLayer[] overviewLayers) {
        this.overviewLayers = overviewLayers;
        // Every layer gets this same context, so a value one layer writes is seen by the others.
        this.context = new OverviewContext() {
            @Override
            public void repaint() {
                OverviewComponent.this.invalidate();
                OverviewComponent.this.repaint();
            }
        };

        for (OverviewLayer overviewLayer : overviewLayers) {
            overviewLayer.setContext(context);
        }

        setBackground(Color.GRAY);
        setBorder(COMPOUND_BORDER);
    }


    /**
     * Reverses the layers' mapping by subtracting the insets and then dividing by the scale. With
     * a left inset of 2 and an xScale of 0.1, mx 52 gives x 50 and image x 500.
     */
    public Point getLargeViewLocation(int mx, int my) {
        Insets insets = getInsets();
        int x = mx - insets.left;
        int y = my - insets.top;

        final int dx = (int)Math.round(MathUtilities.safeDouble(x / context.xScale));
        final int dy = (int)Math.round(MathUtilities.safeDouble(y / context.yScale));

        return new Point(dx, dy);
    }


    @Override
    public Dimension getPreferredSize() {
        // Until an image size is known, the overview asks for a 100 by 100 square.
        if (context.unScaledHeight == 0 || context.unScaledWidth == 0) {
            return new Dimension(PREFERRED_SIZE, PREFERRED_SIZE);
        }
        // The longer image side is fitted to a fifth of the parent's height, but never below 100
        // pixels. A parent 1000 high with an 800x400 image gives 200x100; a parent 300 high gives
        // 100x50. A parent must exist once an image size is set.
        double relativePrefSize = getParent().getHeight() * 0.2;
        relativePrefSize = Math.max(PREFERRED_SIZE, relativePrefSize);
        double largestSize = Math.max(context.unScaledWidth, context.unScaledHeight);
        double scale = MathUtilities.safeDouble(relativePrefSize / largestSize);
        int w = (int) (context.unScaledWidth * scale);
        int h = (int) (context.unScaledHeight * scale);
        return new Dimension(w, h);
    }

    @Override public void paintComponent(Graphics g) {
        super.paintComponent(g);
        context.insets = getInsets();
        context.width = getWidth() - context.getInsetBorderWidth();
        context.height = getHeight() - context.getInsetBorderHeight();

        g.setColor(BACKGROUND_COLOR);
        g.fillRect(context.insets.left, context.insets.top, context.width, context.height);

        final Graphics2D g2 = UIUtilities.to2D(g);

        for (OverviewLayer overviewLayer : overviewLayers) {
            overviewLayer.draw(g2);
        }
    }
}
