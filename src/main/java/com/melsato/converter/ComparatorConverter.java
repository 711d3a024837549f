package com.melsato.converter;

import com.jgoodies.binding.value.ValueModel;

/**
 * Converts a subject model to this value model using a predicate.
 */
public abstract class ComparatorConverter<T> extends ReadOnlyAbstractConverter {

  protected ComparatorConverter(ValueModel subject) {
    super(subject);
  }

  /**
   * Converts the subject's value to this view value.
   *
   * @param object a subject value
   * @return the comparison result
   */
  @SuppressWarnings("unchecked")
  public Object convertFromSubject(Object object) {
    // The cast is unchecked. A subject value of the wrong type fails only inside the subclass's
    // compare, and the boolean result is boxed.
    return compare((T)object);
  }

  /**
   * Tests the value.
   *
   * @param value a subject value
   * @return the comparison result
   */
  protected abstract boolean compare(T value);
}
