/*
 * Immutable pair of two values, compared by value against any Pair implementation.
 */
package com.melsato;

public class PairImpl<T1, T2> implements Pair<T1, T2> {
  private final T1 _first;
  private final T2 _second;

  public PairImpl(T1 first, T2 second) {
    _first = first;
    _second = second;
  }

  public T1 getFirst() {
    return _first;
  }

  public T2 getSecond() {
    return _second;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object other) {
    if (other instanceof Pair) {
      Pair otherPair = (Pair) other;
      // Values are expected to be non-null here and in hashCode, since both call methods on them.
      return otherPair.getFirst().equals(_first) && otherPair.getSecond().equals(_second);
    }
    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 203249;
    // Both hashes use one multiplier, so swapped values hash alike.
    return prime * _first.hashCode() + prime * _second.hashCode();
  }
}
