/*
 * Turns an Action into a translucent label that behaves like a button. The label shows the
 * action's small icon and uses its short description both as the tooltip and as the command string
 * of the fired event.
 */
package com.melsato.image.viewer.layer.palette;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PaletteUtilities
{
    private PaletteUtilities() {
    }

    public static JComponent createButton(final Action actionPerformer) {
        final JComponent psuedoButton = new JLabel((Icon) actionPerformer.getValue(Action.SMALL_ICON));
        // The action must have a short description, because a null value would make toString
        // throw.
        final String description = actionPerformer.getValue(Action.SHORT_DESCRIPTION).toString();
        psuedoButton.setToolTipText(description);
        psuedoButton.setOpaque(true);
        // An alpha of 180 out of 255 leaves the white background partly see-through.
        psuedoButton.setBackground(new Color(255, 255, 255, 180));
        psuedoButton.setBorder(BorderFactory.createRaisedBevelBorder());
        psuedoButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                Rectangle boundsAtZero = new Rectangle(new Point(0, 0), psuedoButton.getBounds().getSize());
                // Fires only when the pointer is still inside the label at release, so releasing
                // outside it does nothing.
                if (boundsAtZero.contains(e.getPoint())) {
                    actionPerformer.actionPerformed(new ActionEvent(psuedoButton, 0, description, 0));
                }
            }
        });
        return psuedoButton;
    }

}
