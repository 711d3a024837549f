package com.melsato;

import com.jgoodies.binding.beans.Model;

/**
 *
 * Base class for bean models whose properties are changed through a
 * BeanPropertyChanger, firing JGoodies property change events.
 *
 */
public abstract class ChangeModel<T extends Enum<T>> extends Model {
  protected ChangeModel() {
  }

  /**
   * The delegate responsible for indicating individual field changes to interested listeners.
   */
  protected final BeanPropertyChanger<T> changer =
    new BeanPropertyChanger<T>(this) {
      protected void fire(T propertyEnum, String property, Object oldValue, Object newValue) {
        ChangeModel.this.firePropertyChange(property, oldValue, newValue);
      }
    };
}
