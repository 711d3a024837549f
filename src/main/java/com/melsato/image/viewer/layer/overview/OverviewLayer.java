/*
 * Base for one overview drawing pass. Until setContext supplies the shared context, a placeholder
 * context fails an assertion on repaint.
 */
package com.melsato.image.viewer.layer.overview;

import java.awt.Graphics2D;

public abstract class OverviewLayer
{
    protected OverviewContext context = new OverviewContext() {
        @Override public void repaint() {
            assert false : "Content needs to be initialized.";
        }
    };

    public void setContext(OverviewContext context) {
        this.context = context;
    }

    public abstract void draw(Graphics2D g);
}
