package com.melsato;

/**
 * An interface for classes that perform condition tests on objects.
 */
public interface Predicate<T> {
  /**
   * All classes overriding this method must implement the following behaviors:
   * <ul>
   * <li>Cannot modify {@code object}</li>
   * <li>Can handle null values for {@code object}</li>
   * </ul>
   * 
   * @param object the object to test.
   * @return true only if the object passes the predicate.
   */
  public boolean evaluate(T object);
}
