/*
 * Builds the expanded palette: a column of collapse, reset-view and brightness buttons with a
 * vertical zoom slider below them. The supplied brightness view sits beside the buttons and the
 * supplied overview sits in the far right column. The slider is bound to the image model's Scale
 * property through a ScaleSliderConverter, so moving the slider changes the scale and a scale
 * change moves the slider.
 */
package com.melsato.image.viewer.layer.palette;

import com.melsato.Utilities;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BoundedRangeAdapter;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;

public class BasicPaletteExpandedView<T extends BasicImageModel> extends RocheBuilder
{
    private final Resources resources = ResourceFactory.get(getClass());
    public static final String BRIGHTNESS_BUTTON_NAME = "brightness.button";
    private final PresentationModel<T> imagePM;
    private final Component brightnessView;
    private final Component overview;
    private final ActionInfoMap actions;

    public BasicPaletteExpandedView(ActionInfoMap actions, Component brightnessView, Component overview, PresentationModel<T> imagePM)
    {
        this.actions = actions;
        this.brightnessView = brightnessView;
        this.overview = overview;
        this.imagePM = imagePM;
    }


    @Override
    protected String[] getLayoutSpecs() {
        // The first string lists ten columns and the second lists eleven rows. These match the
        // indexes populate uses, such as column 9 for the overview and row 8 for the slider.
        return new String[]{
                "BRU, pref, (B/2)RU, 130dlu, fill:(B/2)RU, 0dlu, pref:grow, BRU, pref, (B*3)RU",
                "BRU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, top:100dlu, pref:grow, pref, (B*3)RU"
        };
    }

    @Override protected Component build() throws BuilderException {
        JComponent component = (JComponent) super.build();
        // The panel is not opaque, so it paints no background of its own and whatever lies beneath
        // shows through.
        component.setOpaque(false);
        return component;
    }

    private JComponent createResetViewButton() {
        return PaletteUtilities.createButton(actions.get(ImageActions.ResetView));
    }

    private JComponent createBrightnessButton() {
        final JComponent button = PaletteUtilities.createButton(actions.get(ImageActions.BrightnessControl));
        button.setName(BRIGHTNESS_BUTTON_NAME);
        return button;
    }

    @Override
    protected PanelBuilder populate(PanelBuilder builder, CellConstraints constraints) throws BuilderException
    {
        builder.add(PaletteUtilities.createButton(actions.get(ImageActions.Collapse)), constraints.xy(2, 2));
        builder.add(createResetViewButton(), constraints.xy(2, 4));
        builder.add(createBrightnessButton(), constraints.xy(2, 6));

        // The brightness view spans columns 4 to 5 and rows 6 to 8, starting level with the
        // brightness button.
        builder.add(brightnessView, constraints.xywh(4, 6, 2, 3));
        builder.add(createScaleSliderControl(), constraints.xy(2, 8));
        // The overview spans rows 2 to 8 of column 9 and is aligned to the top right corner of
        // that area.
        builder.add(overview, constraints.xywh(9, 2, 1, 7, "right, top"));

        return builder;
    }

    private JSlider createScaleSliderControl()
    {
        ValueModel scaleVM = imagePM.getModel(Utilities.beanName(BasicImageModel.Property.Scale));
        ScaleSliderConverter scaleSliderConverterVM = new ScaleSliderConverter(scaleVM);
        final JSlider slider = new JSlider(JSlider.VERTICAL);
        slider.setToolTipText(resources.getString("palette.zoom.tooltip"));
        slider.setFocusable(false);

        // The slider range comes from the scale limits. sqrt(100 × 0.03125) is about 1.77, floored
        // to 1, and sqrt(100 × 100) is 100. Position 10 maps back to scale 1.0. Position 1 gives
        // 0.01, which the converter raises to 0.03125.
        final double minScale = 0.03125, maxScale = 100;
        final int minRange = (int) Math.floor(ScaleSliderConverter.inverseConvert(minScale));
        final int maxRange = (int) Math.round(ScaleSliderConverter.inverseConvert(maxScale));

        // The adapter is given an extent of 0, so the slider value can reach the maximum of 100.
        BoundedRangeModel boundedRangeAdapter = new BoundedRangeAdapter(scaleSliderConverterVM, 0, minRange, maxRange);
        slider.setModel(boundedRangeAdapter);
        return slider;
    }
}
