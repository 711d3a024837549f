/*
 * Lists the supported camera types, each with a resource key for its display name, a default and a
 * maximum brightness and a DC offset. The name is looked up once when the constant is built. DC
 * offset and default darkness are the only mutable values, and since each constant exists once,
 * setting them changes them for every user of that type.
 */
package com.melsato.image.viewer.model;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/** Conveys which brightness is the default and maximum. */
public enum CameraType {

  GS20("camera.type.gs20", 1000, 8000, 495),

  GSFlx("camera.type.gsflx", 1000, 8000, 495),

  GSTitanium("camera.type.titanium", 1000, 8000, 495),

  GSFlxPlus("camera.type.flxplus", 1000, 8000, 495),

  /**
   * Shares the description key of GSFlxPlus and differs only by a higher default brightness.
   */
  GSFlxPlusBright("camera.type.flxplus", 2600, 8000, 495),

  GSJuniorA("camera.type.gsjunior", 2000, 8000, 500),

  GSJuniorA16("camera.type.gsjunior", 2000, 8000, 1000),

  GSJuniorUnbinned("camera.type.gsjunior", 500, 3000, 1000),

  Service("camera.type.gsjunior", 10, 500, 0),

  Unknown("camera.type.unknown", 0, 0, 0);

  private final String description;
  private final int defaultBrightness;
  private final int maximumBrightness;
  private final int minimumTickSpacing;
  private int defaultDarkness;
  private int dcOffset;

  private CameraType(final String descriptionKey, final int defaultBrightness, final int maximumBrightness,
      final int dcOffset) {
    final Resources resources = ResourceFactory.get(getClass());
    this.defaultBrightness = defaultBrightness;
    this.maximumBrightness = maximumBrightness;
    this.dcOffset = dcOffset;
    this.description = resources.getString(descriptionKey);
    // All declared maxima are 8000 or less, so every current constant gets a spacing of 100.
    this.minimumTickSpacing = maximumBrightness < 10000 ? 100 : 500;
    // Darkness starts equal to the DC offset; setDcOffset makes the two equal again, while
    // setDefaultDarkness changes darkness alone.
    defaultDarkness = dcOffset;
  }

  public String getDescription() {
    return this.description;
  }

  public int getDcOffset() {
    return dcOffset;
  }

  public void setDcOffset(final int dcOffset) {
    this.dcOffset = dcOffset;
    setDefaultDarkness(dcOffset);
  }

  public void setDefaultDarkness(final int newDefaultDarkness) {
    this.defaultDarkness = newDefaultDarkness;
  }

  public int getDefaultDarkness() {
    return this.defaultDarkness;
  }

  public int getDefaultBrightness() {
    return defaultBrightness;
  }

  public int getMaximumBrightness() {
    return maximumBrightness;
  }

  public int getMinimumTickSpacing() {
    return minimumTickSpacing;
  }

  public boolean isJunior() {
    return this == GSJuniorA || this == GSJuniorA16 || this == GSJuniorUnbinned;
  }

  public boolean isJunior16Bit() {
    // Includes GSJuniorUnbinned but not GSJuniorA; BasicImageModel rescales intensities only for
    // these two.
    return this == GSJuniorA16 || this == GSJuniorUnbinned;
  }

  public boolean isOldFLXRun() {
    return this == GS20 || this == GSFlx;
  }

  public boolean is800Series() {
    return this == GSTitanium || this == GSFlxPlus || this == GSFlxPlusBright;
  }

}
