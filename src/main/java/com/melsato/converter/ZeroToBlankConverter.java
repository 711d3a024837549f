package com.melsato.converter;

import com.jgoodies.binding.value.ValueModel;

/**
 * This converter yields an empty text value
 * when the model-set value is "0" or null, but passes model-set
 * values unchanged in other cases.
 */
public class ZeroToBlankConverter extends ReadOnlyAbstractConverter {

  public ZeroToBlankConverter(ValueModel subject) {
    super(subject);
  }

  /**
   * Converts the given subject's value, blanking "0" and null.
   *
   * @param object the object
   * @return the converted value
   */
  @Override
  public Object convertFromSubject(Object object) {
    // Only the String "0" is blanked. An Integer 0, "0.0" or " 0" pass through unchanged.
    return (null == object || "0".equals(object)) ? "" : object;
  }
}
