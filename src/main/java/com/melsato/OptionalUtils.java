/*
 * Tests whether an Optional is empty or present, and runs code on its value.
 */
package com.melsato;

public interface OptionalUtils {
  <T> boolean isNone(Optional<T> opt);

  <T> boolean isSome(Optional<T> opt);

  <T> void onSome(Optional<T> opt, Closure<T> closure);
}
