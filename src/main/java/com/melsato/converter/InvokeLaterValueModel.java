package com.melsato.converter;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class InvokeLaterValueModel extends AbstractValueModel {
  private final ValueModel subject;

  /**
   * Wraps the subject and re-fires its value changes later
   * on the event dispatch thread.
   *
   * @param subject
   */
  public InvokeLaterValueModel(ValueModel subject) {
    this.subject = subject;
    subject.addValueChangeListener(new SubjectValueChangeHandler());
  }

  public Object getValue() {
    // Reads the subject directly, so this can show a new value before the deferred change event
    // fires.
    return subject.getValue();
  }

  public void setValue(Object newValue) {
    Object oldValue = getValue();
    // Compares by identity, so an equal but distinct value is still passed to the subject.
    if (newValue == oldValue) return;
    subject.setValue(newValue);
  }

  /**
   * Fires a property change later on the event dispatch thread
   * when the subject's value has been changed.
   */
  private class SubjectValueChangeHandler implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      EventQueue.invokeLater(
        new Runnable() {
          public void run() {
            // Re-fires the subject's original old and new values later on the event dispatch
            // thread. The true flag compares them by identity, not equals.
            fireValueChange(evt.getOldValue(), evt.getNewValue(), true);
          }
        });
    }
  }
}
