/*
 * Implements the Bag interface by passing each call to a raw HashBag from Commons Collections,
 * which keeps a count of copies for each element.
 */
package com.melsato;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.bag.HashBag;

public final class BagImpl<T> implements Bag<T> {
  private final HashBag hashBag = new HashBag();

  public void add(T t) {
    hashBag.add(t);
  }

  public void addAll(Collection<T> ts) {
    hashBag.addAll(ts);
  }

  public boolean contains(T t) {
    return hashBag.contains(t);
  }

  public boolean isEmpty() {
    return hashBag.isEmpty();
  }

  public void remove(T t) {
    // Removes a single copy, so after two adds and one remove, contains still returns true.
    hashBag.remove(t, 1);
  }

  public Set<T> uniqueSet() {
    return (Set<T>)hashBag.uniqueSet();
  }
}
