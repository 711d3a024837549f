package com.melsato.converter;

import com.jgoodies.binding.value.ValueModel;

/**
 * A read-only converter: values are only converted from the subject,
 * and setting a value is ignored. By default value changes are
 * fired later on the event dispatch thread.
 */
@SuppressWarnings({"Proper initialization"})
public abstract class ReadOnlyAbstractConverter extends InvokeLaterConverter {

  // With later false, changes are fired on the thread that changed the subject.
  protected ReadOnlyAbstractConverter(ValueModel subject, boolean later) {
    super(subject, later);
  }

  protected ReadOnlyAbstractConverter(ValueModel subject) {
    // By default, changes are fired later on the event dispatch thread.
    super(subject, true);
  }

  /**
   * Ignores the given value.
   *
   * @param object  the ignored value
   */
  @SuppressWarnings({"EmptyMethod", "UnusedDeclaration"})
  public void setValue(Object object) {
    // Do nothing.  This converter is read-only.
  }
}
