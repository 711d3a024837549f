package com.melsato;

/**
 * Defines a functor interface implemented by classes that do something.
 * <p>
 * A <code>Closure</code> represents a block of code which is executed from
 * inside some block, function or iteration. It operates an input object.
 * <p>
 * A simple example might be a Closure that prints the input object, or clears
 * it.
 */
public interface Closure<T> {
  /**
   * Performs an action on the specified input object.
   * @param input  the input object to act on, should not be changed by the method
   */
  void execute(T input);
}
