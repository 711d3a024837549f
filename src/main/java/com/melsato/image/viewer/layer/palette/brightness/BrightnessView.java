package com.melsato.image.viewer.layer.palette.brightness;

import com.melsato.Utilities;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * View that presents a brightness palette control.
 *
 * @param <T> the type of {@link BasicImageModel} we present
 */
public class BrightnessView<T extends BasicImageModel> extends RocheBuilder {

  /**
   * The root panel is named with this class name. BrightnessControlVisibility looks it up by this
   * name to tell presses inside the panel from presses outside it.
   */
  public static final String BRIGHTNESS_PANEL_NAME = BrightnessView.class.getName();

  private final PresentationModel<T> imagePM;
  private final BrightnessControlVisibility brightnessControlVisibility;

  // So that we can programmatically connect to the UI.
  private boolean brightnessControlVisible;

  public BrightnessView(PresentationModel<T> imagePM) {
    this.imagePM = imagePM;
    // The helper receives this view so it can reach the built panel through get().
    brightnessControlVisibility = new BrightnessControlVisibility(this);
  }

  public void present() {
    brightnessControlVisibility.present();
  }

  @Override
  protected String[] getLayoutSpecs() {
    return new String[]{
        "default",
        "default"
    };
  }

  @Override
  protected Component build() throws BuilderException {
    JComponent component = (JComponent) super.build();
    component.setBorder(BorderFactory.createEmptyBorder());
    component.setBackground(new Color(209, 223, 236, 100));
    component.setOpaque(false);
    component.setName(BRIGHTNESS_PANEL_NAME);

    // Bind the model's visibility property to the same-named property of this view.
    String propertyName = Utilities.beanName(BasicImageModel.Property.BrightnessControlVisible);
    ValueModel visibleVM = imagePM.getModel(propertyName);
    // This keeps brightnessControlVisible in step with the model. connectAndUpdate copies the
    // model value in at once, so setBrightnessControlVisible already runs during build.
    PropertyConnector.connectAndUpdate(visibleVM, this, propertyName);

    return component;
  }

  @Override
  protected PanelBuilder populate(PanelBuilder builder, CellConstraints constraints)
      throws BuilderException {
    final BrightnessInnerView innerView = new BrightnessInnerView<>(imagePM);
    builder.add(innerView.get(), constraints.xy(1, 1));

    return builder;
  }

  /**
   * The control closed itself, after a press outside it; the model learns it.
   */
  void closed() {
    imagePM.setValue(Utilities.beanName(BasicImageModel.Property.BrightnessControlVisible), false);
  }

  public boolean isBrightnessControlVisible() {
    return brightnessControlVisible;
  }

  /**
   * present() flips the current visibility, so it runs only when the control is not already shown
   * or hidden as asked.
   */
  public void setBrightnessControlVisible(boolean brightnessControlVisible) {
    this.brightnessControlVisible = brightnessControlVisible;
    try {
      if (get().isVisible() != brightnessControlVisible) {
        brightnessControlVisibility.present();
      }
    } catch (BuilderException e) {
      throw new IllegalStateException(e);
    }
  }
}
