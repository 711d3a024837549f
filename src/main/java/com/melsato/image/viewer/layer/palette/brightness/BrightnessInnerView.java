/*
 * Builds the brightness palette panel: a slider, a reset button and a label that shows the current
 * value, all driven by the image presentation model. The slider's range and tick spacing follow
 * the model's camera type through CameraTypeConverter instances. The slider's starting value comes
 * from the model's brightness, rounded by BrightnessSliderConverter. After that, brightness flows
 * only from the slider to the model, except for the reset button, which sets both.
 */
package com.melsato.image.viewer.layer.palette.brightness;

import com.melsato.Utilities;
import com.melsato.image.viewer.layer.overview.OverviewComponent;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ConverterFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * View that presents the inner palette image brightness controls.
 *
 * @param <T> the type of {@link BasicImageModel} we present
 */
class BrightnessInnerView<T extends BasicImageModel> extends RocheBuilder {

  private final Resources resources = ResourceFactory.get(getClass());
  private final PresentationModel<T> imagePM;
  private final ValueModel brightnessVM;

  BrightnessInnerView(PresentationModel<T> imagePM) {
    this.imagePM = imagePM;
    // Brightness is held in the model as a double. Every control here reads or writes it through
    // this value model.
    brightnessVM = imagePM.getModel(Utilities.beanName(BasicImageModel.Property.Brightness));
  }

  @Override
  protected String[] getLayoutSpecs() {
    // There are seven columns and five rows. The slider spans columns 2 to 4 of row 2 and the
    // reset button sits in column 6. The prompt and the value label share row 4.
    return new String[]{
        "2dlu, pref, (B/2)RU, fill:default:grow, (B/2)RU, default, 2dlu",
        "2dlu, pref, (B/2)RU, pref, 2dlu"
    };
  }

  @Override
  protected Component build() throws BuilderException {
    JComponent component = (JComponent) super.build();
    component.setBorder(OverviewComponent.COMPOUND_BORDER);
    component.setOpaque(true);
    return component;
  }

  @Override
  protected PanelBuilder populate(PanelBuilder builder, CellConstraints constraints)
      throws BuilderException {
    final JSlider slider = createBrightnessSliderControl();
    builder.add(slider, constraints.xyw(2, 2, 3));

    // Converter that rounds the model value to match the slider values
    // so it keeps in sync easily.
    ValueModel sliderConverterVM = new BrightnessSliderConverter(brightnessVM);

    // Add reset button
    final Action resetAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Force the brightness to the default.
        int brightnessDefault = imagePM.getBean().getCameraType().getDefaultBrightness();
        // The slider does not follow later model changes, so it is moved here as well. Its settle
        // listener then writes the same value back to the model as a double.
        brightnessVM.setValue(brightnessDefault);
        slider.setValue(brightnessDefault);
      }
    };
    final JButton button = new JButton(resetAction);
    button.setToolTipText(resources.getString("palette.brightness.reset.tooltip"));
    // 16 by 16 pixels keeps the text-less button to a small square beside the slider.
    button.setPreferredSize(new Dimension(16, 16));
    builder.add(button, constraints.xy(6, 2, "left, top"));

    // Add the label and display of the brightness.
    builder.add(new JLabel(UIUtilities.toPrompt(resources.getString("palette.brightness.label"))),
        constraints.xy(2, 4));
    final JLabel valueLabel = (JLabel) builder.add(new JLabel(), constraints.xy(4, 4));
    ValueModel vm = ConverterFactory.createStringConverter(sliderConverterVM,
        NumberFormat.getIntegerInstance());
    // Seeds the label with the rounded model value, formatted as an integer. For example, a
    // brightness of 1.6 shows as "2". The listener below updates it only on later changes.
    valueLabel.setText(String.valueOf(vm.getValue()));
    vm.addValueChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        valueLabel.setText(String.valueOf(evt.getNewValue()));
      }
    });
    // Fires on every slider move, including while dragging, so the label tracks the knob even
    // though the model is updated only once the slider settles.
    slider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();
        valueLabel.setText(String.valueOf(source.getValue()));
      }
    });

    return builder;
  }

  private JSlider createBrightnessSliderControl() {
    AbstractValueModel cameraTypeVM = imagePM.getModel(Utilities.beanName(BasicImageModel.Property.CameraType));
    ValueModel minorTickSpacingVM =
        new CameraTypeConverter(cameraTypeVM, CameraTypeConverter.Type.MinorTick);
    ValueModel majorTickSpacingVM =
        new CameraTypeConverter(cameraTypeVM, CameraTypeConverter.Type.MajorTick);
    ValueModel minimumVM = new CameraTypeConverter(cameraTypeVM, CameraTypeConverter.Type.Minimum);
    ValueModel maximumVM = new CameraTypeConverter(cameraTypeVM, CameraTypeConverter.Type.Maximum);

    ValueModel sliderConverterVM = new BrightnessSliderConverter(brightnessVM);
    // JSlider requires minimum <= value <= maximum at construction. So the rounded model
    // brightness must lie within the camera type's range, which runs from 0 to the camera's
    // maximum.
    JSlider slider = new JSlider(JSlider.HORIZONTAL, (Integer) minimumVM.getValue(),
        (Integer) maximumVM.getValue(), (Integer) sliderConverterVM.getValue());
    slider.setToolTipText(resources.getString("palette.brightness.tooltip"));
    slider.setFocusable(false);
    slider.setPaintTicks(true);

    // Update the model once the slider settles.
    slider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();
        // Skipping intermediate drag positions means the model and its listeners see one write per
        // gesture, not one per pixel.
        if (!source.getValueIsAdjusting()) {
          int value = source.getValue();
          brightnessVM.setValue((double) value);
        }
      }
    });

    // connectAndUpdate copies each converted value into the slider now and again whenever the
    // camera type changes, so the range and ticks follow the camera.
    PropertyConnector.connectAndUpdate(minorTickSpacingVM, slider, "minorTickSpacing");
    PropertyConnector.connectAndUpdate(majorTickSpacingVM, slider, "majorTickSpacing");
    PropertyConnector.connectAndUpdate(minimumVM, slider, "minimum");
    PropertyConnector.connectAndUpdate(maximumVM, slider, "maximum");

    return slider;
  }
}
