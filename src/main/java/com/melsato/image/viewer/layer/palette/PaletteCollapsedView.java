/*
 * Builds the collapsed palette: a single Expand button in the top-left cell of a transparent
 * panel. The palette's card layout shows this panel in place of the expanded view.
 */
package com.melsato.image.viewer.layer.palette;

import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.JComponent;

public class PaletteCollapsedView extends RocheBuilder
{
    private final ActionInfoMap actions;

    public PaletteCollapsedView(ActionInfoMap actions) {
        this.actions = actions;
    }

    @Override
    protected String[] getLayoutSpecs() {
        // Columns come first, then rows. Cell (2, 2) holds the button, and the growing last column
        // and row absorb any spare space.
        return new String[]{
                "BRU, center:pref, pref:grow",
                "BRU, pref, pref:grow"
        };
    }

    @Override protected Component build() throws BuilderException {
        JComponent component = (JComponent) super.build();
        // Transparent like the expanded view, so only the button paints.
        component.setOpaque(false);
        return component;
    }

    @Override
    protected PanelBuilder populate(PanelBuilder builder, CellConstraints constraints) throws BuilderException {
        builder.add(PaletteUtilities.createButton(actions.get(ImageActions.Expand)), constraints.xy(2, 2));
        return builder;
    }

}
