/*
 * Turns a camera type into one integer slider setting, chosen by Type: the default, minimum,
 * maximum, major tick spacing or minor tick spacing. Each per-camera value can be overridden by a
 * JVM system property, parsed as a double and cast to int. A value that fails to parse falls back
 * to the camera's own value. The minimum is always 0, and the major spacing is always five minor
 * spacings.
 */
package com.melsato.image.viewer.layer.palette.brightness;

import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.image.viewer.model.CameraType;
import com.jgoodies.binding.value.ValueModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The basic camera type converter that provides access to specific parts of the {@link CameraType}
 * instances.
 */
public class CameraTypeConverter extends ReadOnlyAbstractConverter {

  // System property lookup names for configurable properties
  /** The system property lookup name for minor ticks on the slider */
  protected static final String LOOKUP_MINOR_TICK_SPACING = "LOOKUP_MINOR_TICK_SPACING";
  protected static final String LOOKUP_DEFAULT_BRIGHTNESS = "LOOKUP_DEFAULT_BRIGHTNESS";

  // Constants.
  private static final int MINIMUM_BRIGHTNESS = 0;
  private static final Log LOG = LogFactory.getLog(CameraTypeConverter.class);
  private static final int MAJOR_TICK_MULTIPLE = 5;

  /** The type of conversion to provide */
  public static enum Type {
    Default, Minimum, Maximum, MajorTick, MinorTick
  }

  private final Type type;

  public CameraTypeConverter(ValueModel subject, Type type) {
    super(subject);
    this.type = type;
  }

  @Override
  public Object convertFromSubject(Object object) {
    CameraType cameraType = (CameraType) object;
    switch (type) {
      case Default:
        return (int) getDefaultBrightness(cameraType);
      case Minimum:
        return MINIMUM_BRIGHTNESS;
      case Maximum:
        return (int) getMaximumBrightness(cameraType);
      case MajorTick:
        // For example, a minor spacing of 2 gives major ticks every 10 units.
        return getMinorBrightnessTickSpacing(cameraType) * MAJOR_TICK_MULTIPLE;
      case MinorTick:
        return getMinorBrightnessTickSpacing(cameraType);
      default:
        assert false : "Unexpected conversion type: " + type.name();
        return MINIMUM_BRIGHTNESS;
    }
  }

  @Override
  public void setValue(Object objValue) {
    // Accepts only an Integer, which is widened to a double for the subject. Any other type throws
    // ClassCastException.
    double value = (Integer) objValue;
    subject.setValue(value);
  }

  private double getDefaultBrightness(CameraType cameraType) {
    return getPropertyAsDouble(LOOKUP_DEFAULT_BRIGHTNESS, cameraType.getDefaultBrightness());
  }

  private double getMaximumBrightness(CameraType cameraType) {
    return getPropertyAsDouble("LOOKUP_HIGH_RANGE", cameraType.getMaximumBrightness());
  }

  private int getMinorBrightnessTickSpacing(CameraType cameraType) {
    // The cast truncates, so a property of "2.9" yields a spacing of 2.
    return (int) getPropertyAsDouble(LOOKUP_MINOR_TICK_SPACING, cameraType.getMinimumTickSpacing());
  }

  private static double getPropertyAsDouble(String property, double defaultValue) {
    // When the property is absent, the default's own string is parsed back, so the camera's value
    // is returned unchanged.
    final String brightnessStr = System.getProperty(property, Double.toString(defaultValue));
    try {
      return Double.parseDouble(brightnessStr);
    }
    catch (NumberFormatException ex) {
      LOG.error("Could not parse property: " + property + " with value " + brightnessStr, ex);
      return defaultValue;
    }
  }
}
