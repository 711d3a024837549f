package com.melsato;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for a Map allowing a key to map to multiple values.
 */
public interface MultiMap<K, V> {
  /**
   * @param key
   * @return true if the map contains the key
   */
  public boolean containsKey(K key);

  /**
   * @param key
   * @param value
   * @return true if value is in one of the collections mapped to key
   */
  public boolean containsItem(K key, V value);

  /**
   * @param key
   * @return an unmodifiable collection mapped to the given key
   */
  public Collection<V> get(K key);

  /**
   * If the key is mapped to a collection, any item in the collection can be
   * returned.
   * 
   * @param key
   * @return a single element from the list of values mapped by key
   */
  public V getOne(K key);

  /**
   * @param key
   * @param value
   */
  public void put(K key, V value);

  /**
   * @param key
   * @return the collection of values previously mapped by the key
   */
  public Collection<V> remove(K key);

  /**
   * @param key
   * @param value
   */
  public void removeItem(K key, V value);

  /**
   * @return the number of keys in the map; a key mapped to several values
   *         counts once.
   */
  public int numKeys();

  /**
   * @return the sum of all items in all mapped collections
   */
  public int numValues();

  /**
   * @param key
   * @return the number of values mapped to the given key
   */
  public int numValues(K key);

  /**
   * @return all keys in the map
   */
  public Set<K> keySet();

  /**
   * @return all values in the map
   */
  public Collection<V> values();

  /**
   * Clears all key to collection mappings
   */
  public void clear();
}
