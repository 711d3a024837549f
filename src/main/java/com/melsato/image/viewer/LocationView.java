package com.melsato.image.viewer;

import com.melsato.Utilities;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.BasicImagePresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class LocationView<T extends BasicImageModel>
	extends RocheBuilder {

	/** Resources used for locating localized strings */
	private final Resources resources = ResourceFactory.get(getClass());
	/** Bean that will be represented by this view. */
	private final BasicImagePresentationModel<T> imagePM;

	/**
	 * Creates a view that will represent the location that should
	 * be moved to on a grid.
	 *
	 * @param imagePM presentation model that provides the location string
	 */
	public LocationView(BasicImagePresentationModel<T> imagePM) {
		this.imagePM = imagePM;
	}

	@Override
	protected String[] getLayoutSpecs() {
		return new String[] {
			"pref, (B/2)RU, 100dlu, (B/2)RU, pref, fill:default:grow",
			"pref, 1dlu",
		};
	}

	@Override
	protected PanelBuilder populate(PanelBuilder builder,
		CellConstraints constraints) throws BuilderException {

		// Typed text stays in the buffer until this trigger commits it to the bean.
		final Trigger trigger = new Trigger();

		final PresentationModel<BasicImageModel> locationPM =
			new PresentationModel<> (imagePM.getBean(), trigger);

		final ValueModel locationVisibleVM = locationPM.getModel(
			Utilities.beanName(BasicImageModel.Property.LocationVisible));
		final ValueModel locationBufferedVM = locationPM.getBufferedModel(
			Utilities.beanName(BasicImageModel.Property.LocationString));

		JComponent prompt = builder.addLabel(
			UIUtilities.toPrompt(resources.getString(
				"location.prompt")), constraints.xy(1, 1));

		// With false, each keystroke goes to the buffered model. The bean sees the text only on
		// commit.
		final JTextField locationField =
			(JTextField) builder.add(
				BasicComponentFactory.createTextField(
					locationBufferedVM, false), constraints.xy(3, 1));

		// Validation messages carrying this key are attached to the field, and the feedback panel
		// places its icon there.
		ValidationComponentUtils.setMessageKey(locationField,
			 "ImageBean." + BasicImageModel.Property.LocationString.name());

		String instructions = resources.getString("location.tooltip");
		prompt.setToolTipText(instructions);
		locationField.setToolTipText(instructions);

		// Validation should occur upon the pressing of
		// [return].
		//
		// Include this configuration here in order to
		// keep it local to this GUI instance.
		locationField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				// In order to fire validation events
				// data in the buffer will need to be
				// committed.
				//
				// However, committing an unchanged value
				// has no effect.  So this buffered VM
				// will need to artificially indicate
				// some value change.
				final Object newValue
					= locationBufferedVM.getValue();
				// The bean briefly holds "", and its listeners see that value too.
				locationBufferedVM.setValue("");
				locationPM.triggerCommit();
				locationBufferedVM.setValue(newValue);
				locationPM.triggerCommit();
				// Runs after both commits, so validation sees the restored value.
				imagePM.updateValidationResult();

				// On correctly entered location,
				// this location box should
				// disappear.
				if (imagePM.getValidationResultModel()
					.getResult().isEmpty()) {
					// The field stays visible on warnings as well as errors, since any message
					// makes the result non-empty.
					locationVisibleVM.setValue(false);
				}
			}
		});

		// Escape works whenever the window has focus, not only this field. It hides the field
		// without committing, so the typed text stays in the buffer.
		locationField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
			put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		locationField.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				locationVisibleVM.setValue(false);
			}
		});

		// Whenever the value model changes visibility
		// there are several follow up effects
		//
		//  1) The field text should be selected.
		//  2) the field should have the focus.
		//
		locationVisibleVM.addValueChangeListener(
			new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Runs on both hide and show. Deferred so selection and focus are applied
					// after the visibility change is processed.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							locationField.setSelectionStart(0);
							locationField.setSelectionEnd(
								locationField.getText().length());
							locationField.requestFocus();
						}
					});
				}
			});

		return builder;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Must first be wrapped in a {@code IconFeedbackPanel} that
	 * helps aid in the display of validation errors.
	 */
	@Override
	protected Component build() throws BuilderException {
		// Uses the same result model that the return key updates, so the icons follow each
		// validation.
		return new IconFeedbackPanel(
			imagePM.getValidationResultModel(), (JComponent)super.build());
	}
}
