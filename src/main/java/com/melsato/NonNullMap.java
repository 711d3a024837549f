package com.melsato;

import java.util.Map;

import org.apache.commons.collections.map.PredicatedMap;
import org.apache.commons.collections.functors.NotNullPredicate;

/**
 * A map that refuses null keys and values with an IllegalArgumentException.
 */
public class NonNullMap<K, V> extends PredicatedMap implements Map {

  public NonNullMap(final Map<K, V> map) {
    super(map, NotNullPredicate.INSTANCE, NotNullPredicate.INSTANCE);
  }
}
