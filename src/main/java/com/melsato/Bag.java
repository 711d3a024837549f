package com.melsato;

import java.util.Collection;
import java.util.Set;

/**
 *
 * A collection that doesn't preserve order and allows duplicates.
 *
 */
public interface Bag<T> {
  public void add(T t);
  public void addAll(Collection<T> ts);
  public boolean contains(T t);
  public boolean isEmpty();
  /**
   * In BagImpl this drops a single occurrence, so contains stays true while copies remain.
   */
  public void remove(T t);

  /**
   * Returns the set of distinct elements in this Bag.
   *
   * @return the distinct elements
   */
  public Set<T> uniqueSet();
}
