package com.melsato.image.viewer.layer.palette.brightness;

import com.melsato.image.viewer.Brightness;
import com.melsato.image.viewer.ScaledPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a series of {@link ScaledPanel} instances that will have their brightness controlled by the brightness
 * controller. This class will in turn adjust the brightness of each panel.
 */
public class BrightnessHandler {

  // The items we'll act on.
  private final List<Brightness> brightnessItems = new ArrayList<Brightness>(4);

  // The desired brightness.
  private double brightness = 1.0;

  /**
   * Adds a panel to the brightness handler.
   *
   * @param panel the panel to add
   */
  public void add(ScaledPanel panel) {
    // Only panels that also implement Brightness may be added.
    assert panel instanceof Brightness;
    brightnessItems.add((Brightness) panel);
    // The current brightness is applied at once, so a newly added panel matches those already
    // managed.
    apply();
  }

  /** Gets the desired brightness */
  public double getBrightness() {
    return brightness;
  }

  /** Sets the desired brightness. A value of 1.0 is normal */
  public void setBrightness(double brightness) {
    this.brightness = brightness;
    apply();
  }

  /**
   * Every item gets the same value. With no items added this does nothing.
   */
  private void apply() {
    for (Brightness item : brightnessItems) {
      item.setBrightness(brightness);
    }
  }
}
