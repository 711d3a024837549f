package com.melsato.converter;

import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.value.ValueModel;

/**
 * A converter that accepts a string of any length
 * and converts it to multiline HTML wrapped at a fixed line length.
 */
public class MultilineHtmlConverter extends ReadOnlyAbstractConverter {
  private final int lineLength;

  public MultilineHtmlConverter(ValueModel subject, int lineLength) {
    super(subject);
    this.lineLength = lineLength;
  }

  @Override
  public Object convertFromSubject(Object object) {
    // String.valueOf turns a null subject value into the text "null", which is then wrapped.
    String value = String.valueOf(object);
    return UIUtilities.toMultilineHTML(value, lineLength);
  }
}
