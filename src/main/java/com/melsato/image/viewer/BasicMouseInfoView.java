/*
 * Builds a transparent panel that shows the mouse position and the pixel intensity taken from an
 * image presentation model. populate binds labels to the MousePoint and Intensity value models
 * through PointConverter and IntensityConverter, so the labels follow those models. build then
 * makes the panel non-opaque and restyles its direct children.
 */
package com.melsato.image.viewer;

import com.melsato.Utilities;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.IntensityConverter;
import com.melsato.image.viewer.model.PointConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;

public class BasicMouseInfoView<T extends BasicImageModel>
	extends RocheBuilder {

	/** Point size of the small font used by this view. */
	private static final float SMALL_FONT_SIZE = (float) (0.75f * 14f);

	/** Resources used for locating localized strings */
	private final Resources resources = ResourceFactory.get(getClass());
	/** Bean that will be represented by this view. */
	private final PresentationModel<T> imagePM;


	public BasicMouseInfoView(PresentationModel<T> imagePM) {
		this.imagePM = imagePM;
	}

	@Override
	protected String[] getLayoutSpecs() {
		// The columns are a zero-width margin, the prompt column, a gap, two growing value columns
		// separated by a gap, and a zero-width margin. Rows 2, 4 and 6 hold content, with gaps at
		// rows 3 and 5.
		return new String[] {
			"0dlu, default, (B/2)RU, default:grow, (B/2)RU, default:grow, 0dlu",
			"0dlu, pref, (B/2)RU, pref, (B/2)RU, pref,0dlu",
		};
	}

	public PresentationModel<T> getImagePM() {
		return imagePM;
	}

	@Override
	protected Component build() throws BuilderException {
		JComponent panel = (JComponent)super.build();

		// Panel should be stand alone so should not be opaque
		panel.setOpaque(false);

		// Scale down font on components in this view
		Font font = panel.getFont().deriveFont(SMALL_FONT_SIZE);
		// Only the panel's direct children get white text in the 10.5-point font; components
		// nested deeper are not touched by this loop.
		for (Component comp : panel.getComponents()) {
			comp.setForeground(Color.WHITE);
			comp.setFont(font);
		}
		return panel;
	}

	@Override
	protected PanelBuilder populate(PanelBuilder builder,
		CellConstraints constraints) throws BuilderException {

		ValueModel mousePointVM = imagePM.getModel(
			Utilities.beanName(BasicImageModel.Property.MousePoint));
		ValueModel intensityVM = imagePM.getModel(
			Utilities.beanName(BasicImageModel.Property.Intensity));

		ValueModel convertedIntensityVM = new IntensityConverter(
			intensityVM);

		builder.addLabel(
			UIUtilities.toPrompt(resources.getString(
				"wells.mouse.info.location")), constraints.xy(2, 2));
		// The location value spans columns 4 to 6, while the intensity value stays in column 4;
		// this method leaves row 6 empty.
		builder.add(
			BasicComponentFactory.createLabel(
				new PointConverter(mousePointVM)),
			constraints.xyw(4, 2, 3));

		builder.addLabel(
			UIUtilities.toPrompt(resources.getString(
				"wells.mouse.info.intensity")), constraints.xy(
					2,4));
		builder.add(
			BasicComponentFactory.createLabel(convertedIntensityVM),
			constraints.xy(4, 4));

		return builder;
	}
}
