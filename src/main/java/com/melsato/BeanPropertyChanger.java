package com.melsato;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Updates a bean model generically and fires change notifications uniformly
 * at the point of change.
 *
 * This class relies on the following assumptions:
 *
 * 1. A model implementation object has private fields for each property.
 * 2. Each property is named by a constant of an enum type.
 * 3. The property name is exactly the same as the enum value case shifted
 *
 */
public abstract class BeanPropertyChanger<E extends Enum<E>> implements Serializable {
  private static final long serialVersionUID = -6359635762423023525L;

  private transient final Log log = LogFactory.getLog(getClass());

  protected BeanPropertyChanger(Object beanModel) {
    this.beanModel = beanModel;
    this.beanClass = beanModel.getClass();
  }

  private final Object beanModel;

  private final Class beanClass;

  /**
   * The message text is built only when the caller's debug logging is on.
   */
  public void change(E propertyEnum, Object newValue, Log callerLog ) {
    if( callerLog.isDebugEnabled() ) {
      callerLog.debug( propertyEnum + " property changing to: " + newValue );
    }
    change(propertyEnum, newValue);
  }

  public void change(E propertyEnum, Object newValue) {
    // Introspector.decapitalize lowercases the first letter unless the first two are upper case.
    // "Title" becomes "title", but "URL" stays "URL".
    final String property = Introspector.decapitalize(propertyEnum.name());
    try {
      // This constructor needs both a getter (get/is) and a setter for the property. Without them
      // it throws IntrospectionException.
      final PropertyDescriptor propDesc = new PropertyDescriptor(property, beanClass);
      // The old value comes through the getter before the field is written, so fire() gets the
      // true before and after values.
      final Object oldValue = propDesc.getReadMethod().invoke(beanModel);

      // lets grab the corresponding field.
      final Field field = getFieldRecursive(beanClass, property);
      if( Modifier.isFinal(field.getModifiers())) {
        final String message = "The field \n'" + field.toString() + "'\ncannot be modified because it has a modifier of 'final'.";
        log.error(message);
        assert false: message;
        return;
      }
      // Needed for private fields. The value is written to the field directly, bypassing the
      // setter.
      field.setAccessible(true);
      field.set(beanModel, newValue);
      // Fires only after the write succeeded.
      fire(propertyEnum, property, oldValue, newValue);
    } catch (IntrospectionException e) {
      log.error(e.getMessage(), e);
      assert false: e.getMessage();
    } catch (IllegalArgumentException e) {
      log.error(e.getMessage(), e);
      assert false: e.getMessage();
    } catch (IllegalAccessException e) {
      log.error(e.getMessage(), e);
      assert false: e.getMessage();
    } catch (InvocationTargetException e) {
      log.error(e.getMessage(), e);
      assert false: e.getMessage();
    } catch (UnsupportedOperationException e) {
      log.error(e.getMessage(), e);
      assert false: e.getMessage();
    } catch (NoSuchFieldException e) {
      final StringBuilder sbFields = new StringBuilder(200);
      // Lists only fields declared on the concrete class, not inherited ones, to help match the
      // enum name to a field.
      for (Field declaredField : beanClass.getDeclaredFields()) {
        sbFields.append("    ").append(declaredField.toString()).append('\n');
      }
      if( sbFields.length() == 0) {
        sbFields.append("(no fields found.)");
      }
      final String error = e.getMessage() + "\nAvailable fields in class " + beanModel.getClass().getName() + " are:\n"
          + sbFields;
      log.error(error, e);
      assert false: error;
    }
  }

  /**
   * Walks up the class hierarchy to find fields
   * not directly declared in the given class.
   */
  private static Field getFieldRecursive(Class clazz, String name) throws NoSuchFieldException {

    try {
      return clazz.getDeclaredField(name);
    } catch( NoSuchFieldException ex ) {
      // Object is the last class searched. Past it, the original exception is rethrown.
      if (clazz.equals(Object.class)) {
        throw ex;
      } else {
        return getFieldRecursive(clazz.getSuperclass(),name);
      }
    }
  }

  /**
   * Called once per successful change, with the decapitalized property name.
   */
  protected abstract void fire(E propertyEnum, String property, Object oldValue, Object newValue);
}
