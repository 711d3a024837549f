package com.melsato.image.viewer.layer.overview;

import java.awt.Insets;

/**
 * State that needs to be shared around and/or requested commands
 * that need to interact with a parent component/context/layer.
 *
 */
public abstract class OverviewContext
{
    public int width;
    public int height;

    /**
     * Set once an image has been given to the image layer.
     */
    public boolean unScaledDimensionSet;
    public int unScaledWidth;
    public int unScaledHeight;

    /**
     * Both scales stay 1 until the image layer first draws.
     */
    public double xScale = 1;
    public double yScale = 1;

    public Insets insets = new Insets(0, 0, 0, 0);

    public int getInsetBorderWidth() {
        return insets.right + insets.left;
    }

    public int getInsetBorderHeight() {
        return insets.top + insets.bottom;
    }

    public int getInsetInnerWidth() {
        return width - getInsetBorderWidth();
    }

    public int getInsetInnerHeight() {
        return height - getInsetBorderHeight();
    }

    /**
     * Implementations must schedule a repaint of the owning component.
     */
    public abstract void repaint();
}
