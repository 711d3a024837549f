/*
 * Implements CollectionUtils with plain loops over iterators. Closures and transformers run once
 * for each element in the collection's iteration order, list results go into new LinkedLists, and
 * the predicate methods stop at the first element that decides the answer. The overloads that
 * return a result create a collection and pass it to the overload that fills a given one.
 */
package com.melsato;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class CollectionUtilsImpl implements CollectionUtils {

  /**
   * A single shared bag is returned for every element type. Adding to it throws, removing does
   * nothing, and it always reports itself empty.
   */
  private static Bag<Object> EMPTY_BAG = new Bag<Object>() {
    public void add(Object o) {
      throw new UnsupportedOperationException("Empty bag is defined to stay empty");
    }

    public void addAll(Collection<Object> objects) {
      throw new UnsupportedOperationException("Empty bag is defined to stay empty");
    }

    public boolean contains(Object o) {
      return false;
    }

    public boolean isEmpty() {
      return true;
    }

    public void remove(Object o) {
    }

    public Set<Object> uniqueSet() {
      return Collections.<Object>emptySet();
    }
  };

  public <T> void forAllDo(Collection<? extends T> collection, Closure<T> closure) {
    forAllDo(collection.iterator(), closure);
  }

  public <T> void forAllDo(Iterator<? extends T> iterator, Closure<T> closure) {
    while (iterator.hasNext()) {
      closure.execute(iterator.next());
    }
  }

  /**
   * lastClosure handles only the final element. With three elements, indexes 0 and 1 go to closure
   * and index 2 goes to lastClosure. A single element goes only to lastClosure, and an empty
   * collection runs neither.
   */
  public <T> void forAllDoLast(Collection<? extends T> collection, Closure<T> closure, Closure<T> lastClosure) {
    int size = collection.size();
    int index = 0;

    for (T object : collection) {
      if (index != size - 1) {
        closure.execute(object);
      } else {
        lastClosure.execute(object);
      }
      index++;
    }
  }

  public <T1, T2> void collect(Collection<? extends T1> collection, final Transformer<T1, T2> transformer, final Collection<T2> result) {
    final Closure<T1> closure = new Closure<T1>() {
      public void execute(T1 input) {
        // The result collection belongs to the caller, and new values are appended after whatever
        // it already holds.
        result.add(transformer.transform(input));
      }
    };

    forAllDo(collection, closure);
  }

  public <T1, T2> Collection<T2> collect(Collection<? extends T1> collection, Transformer<T1, T2> transformer) {
    Collection<T2> transformed = new LinkedList<T2>();
    collect(collection, transformer, transformed);
    return transformed;
  }

  public <KeyT, T1, T2> Map<KeyT, T2> collectValues(Map<KeyT, ? extends T1> map, Transformer<T1,T2> transformer) {
    // A HashMap keeps the keys but not the iteration order of the source map.
    Map<KeyT, T2> transformed = new HashMap<KeyT,T2>();

    for( Map.Entry<KeyT, ? extends T1> entry : map.entrySet() ) {
      transformed.put(entry.getKey(), transformer.transform(entry.getValue()));
    }

    return transformed;
  }

  public <T1, T2> Collection<T2> collectAll(Collection<? extends T1> collection, Transformer<T1, Collection<T2>> transformer) {
    Collection<T2> result = new LinkedList<T2>();
    collectAll(collection, transformer, result);
    return result;
  }

  public <T1, T2> void collectAll(Collection<? extends T1> collection, final Transformer<T1, Collection<T2>> transformer, final Collection<T2> result) {
    final Closure<T1> closure = new Closure<T1>() {
      public void execute(T1 input) {
        Collection<T2> oneCollection = transformer.transform(input);
        // Each transformer result is added in full, so inputs that yield [a,b] and [c] flatten to
        // [a,b,c].
        result.addAll(oneCollection);
      }
    };

    forAllDo(collection, closure);
  }

  /**
   * Returns false for an empty collection, while doAllSatisfy returns true for one.
   */
  public <T> boolean exists(Collection<? extends T> collection, Predicate<T> predicate) {
    for (T current : collection) {
      if (predicate.evaluate(current)) {
        return true;
      }
    }
    return false;
  }

  public <T> T find(Collection<? extends T> collection, Predicate<T> predicate) throws IllegalArgumentException {
    for (T current : collection) {
      if (predicate.evaluate(current))
        return current;
    }
    // Reached only when no element matches, which includes an empty collection.
    throw new IllegalArgumentException("No element evaluates to true with predicate");
  }

  public <T> Collection<T> select(Collection<? extends T> collection, Predicate<T> predicate) {
    LinkedList<T> result = new LinkedList<T>();
    select(collection, predicate, result);
    return result;
  }

  /**
   * Matches are appended to the caller's result without clearing it first.
   */
  public <T> void select(Collection<? extends T> collection, Predicate<T> predicate, Collection<T> result) {
    for (T current : collection) {
      if (predicate.evaluate(current))
        result.add(current);
    }
  }

  public <T> boolean doAllSatisfy(Collection<? extends T> collection, Predicate<T> predicate) {
    for (T current : collection) {
      if (!predicate.evaluate(current))
        return false;
    }
    return true;
  }

  public <T> Bag<T> emptyBag() {
    // The unchecked cast works for any T because the bag never holds an element.
    return (Bag<T>)EMPTY_BAG;
  }
}
