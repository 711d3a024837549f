package com.melsato;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of MultiMap using a Java HashMap. It consists of a Map of
 * keys to collections of values.
 */
public final class MultiHashMap<K, V> implements MultiMap<K, V> {
  /**
   * Stores the map of all keys to LinkedList or subcollection of values.
   */
  private final Map<K, Collection<V>> _sMap = new HashMap<K, Collection<V>>();

  /**
   * @see MultiMap#containsKey(Object)
   */
  public boolean containsKey(K key) {
    return _sMap.containsKey(key);
  }

  /**
   * @see MultiMap#containsItem(Object, Object)
   */
  public boolean containsItem(K key, V value) {
    if (_sMap.containsKey(key)) {
      Collection<V> c = _sMap.get(key);
      return c.contains(value);
    }
    return false;
  }

  /**
   * @see MultiMap#get(Object)
   */
  public Collection<V> get(K key) {
    if (_sMap.containsKey(key)) {
      // This is a read-only view backed by the live list, so later puts show through it.
      return Collections.unmodifiableCollection(_sMap.get(key));
    }
    // A missing key yields an empty collection, never null.
    return Collections.unmodifiableCollection(new LinkedList<V>());
  }

  /**
   * @see MultiMap#getOne(Object)
   */
  public V getOne(K key) {
    if (_sMap.containsKey(key)) {
      // Returns the earliest value still stored. An unknown key throws instead of returning null.
      return _sMap.get(key).iterator().next();
    }
    throw new RuntimeException("No value has key '" + key + "'");
  }

  /**
   * @see MultiMap#put(Object, Object)
   */
  public void put(K key, V value) {
    if (_sMap.containsKey(key)) {
      // Duplicates are kept; each put appends one more entry.
      _sMap.get(key).add(value);
    } else {
      Collection<V> c = new LinkedList<V>();
      c.add(value);
      _sMap.put(key, c);
    }
  }

  /**
   * @see MultiMap#remove(Object)
   */
  public Collection<V> remove(K key) {
    if (_sMap.containsKey(key)) {
      return Collections.unmodifiableCollection(_sMap.remove(key));
    }
    return Collections.unmodifiableCollection(new LinkedList<V>());
  }

  /**
   * @see MultiMap#removeItem(Object, Object)
   */
  public void removeItem(K key, V value) {
    if (_sMap.containsKey(key)) {
      Collection<V> c = _sMap.get(key);
      // Removes one occurrence. The key is dropped once its last value goes, so removeItem never
      // leaves an empty collection behind.
      c.remove(value);
      if (c.size() == 0) {
        _sMap.remove(key);
      }
    }
  }

  /**
   * @see MultiMap#numKeys()
   */
  public int numKeys() {
    // keySet is the map's live key set, so removing through it changes this map.
    return keySet().size();
  }

  /**
   * @see MultiMap#numValues()
   */
  public int numValues() {
    return values().size();
  }

  /**
   * @see MultiMap#numValues(Object)
   */
  public int numValues(K key) {
    if (_sMap.containsKey(key)) {
      return _sMap.get(key).size();
    }
    return 0;
  }

  /**
   * @see MultiMap#keySet()
   */
  public Set<K> keySet() {
    return _sMap.keySet();
  }

  /**
   * @see MultiMap#values()
   */
  public Collection<V> values() {
    // Copies every value on each call, so numValues costs time in proportion to the total count
    // and includes duplicates.
    Collection<V> values = new LinkedList<V>();
    for (Collection<V> c : _sMap.values()) {
      values.addAll(c);
    }
    return Collections.unmodifiableCollection(values);
  }

  /**
   * @see MultiMap#clear()
   */
  public void clear() {
    _sMap.clear();
  }
}
