package com.melsato.image.viewer.layer.palette.brightness;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

/**
 * Handles conversion between the values on the camera and the values on the slider scale.
 *
 * The double model value is rounded to an integer for the slider, and slider integers are
 * written back to the model as doubles.
 */
public class BrightnessSliderConverter extends AbstractConverter {

  public BrightnessSliderConverter(ValueModel subject) {
    super(subject);
  }

  @Override
  public Object convertFromSubject(Object doubleValue) {
    // Rounds half up, e.g. 2.5 becomes 3 and -2.5 becomes -2.
    return (int) Math.round((Double) doubleValue);
  }

  @Override
  public void setValue(Object objValue) {
    // Only an Integer is accepted. It is widened to double before it reaches the model.
    double value = (Integer) objValue;
    subject.setValue(value);
  }
}
