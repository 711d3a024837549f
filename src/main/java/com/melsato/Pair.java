package com.melsato;

/**
 * A collection of two items, which are typically, but not necessarily, of
 * different types.
 */
public interface Pair<T1, T2> {
  /**
   * Read-only access to two values; no setters are declared.
   */
  public T1 getFirst();

  public T2 getSecond();
}
