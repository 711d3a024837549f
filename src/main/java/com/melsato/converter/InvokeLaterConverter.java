/*
 * A value model that listens to a subject and republishes each change after converting its old and
 * new values. getValue converts the subject's current value on demand. The listener is registered
 * in the constructor, so the subject keeps this object reachable.
 */
package com.melsato.converter;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Converts the subject's values and fires the converted value changes,
 * either directly or later on the event dispatch thread.
 */
@SuppressWarnings({"Proper initialization"})
public abstract class InvokeLaterConverter extends AbstractValueModel implements PropertyChangeListener {
  protected final ValueModel subject;
  protected final boolean later;

  public InvokeLaterConverter(ValueModel subject, boolean later) {
    this.subject = subject;
    this.later = later;

    subject.addValueChangeListener(this);
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    // Both values are converted at once on the calling thread, so a later firing carries the
    // results as of the event. Null values skip conversion and stay null.
    final Object oldValue = evt.getOldValue() == null ? null : convertFromSubject(evt.getOldValue());
    final Object newValue = evt.getNewValue() == null ? null : convertFromSubject(evt.getNewValue());

    // With later set, listeners hear of the change in a later event dispatch thread task, after
    // propertyChange has returned.
    if (later) {
      EventQueue.invokeLater(
        new Runnable() {
          public void run() {
            fireValueChange(oldValue, newValue);
          }
        });
    }
    else {
      fireValueChange(oldValue, newValue);
    }
  }

  public abstract Object convertFromSubject(Object object);

  public Object getValue() {
    return convertFromSubject(subject.getValue());
  }
}
