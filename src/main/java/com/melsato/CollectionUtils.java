package com.melsato;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public interface CollectionUtils {
  /**
   * Runs the closure on each element in iteration order.
   */
  public <T> void forAllDo(Collection<? extends T> collection, Closure<T> closure);
  /**
   * Consumes the iterator. It cannot be reused afterwards.
   */
  public <T> void forAllDo(Iterator<? extends T> iterator, Closure<T> closure);
  /**
   * lastClosure runs only on the final element. A single element gets only lastClosure, and an
   * empty collection runs neither.
   */
  public <T> void forAllDoLast(Collection<? extends T> collection, Closure<T> closure, Closure<T> lastClosure);
  /**
   * Appends to the caller's result, keeping any elements already there.
   */
  public <T1,T2> void collect(Collection<? extends T1> collection, Transformer<T1, T2> transformer, Collection<T2> result);
  /**
   * Returns a new list in input order, with duplicates kept.
   */
  public <T1, T2> Collection<T2> collect(Collection<? extends T1> collection, Transformer<T1, T2> transformer);

  /**
   * Iterates over a map of values, executing the supplied transformer on each value
   * to produce a new map of values with the same keys.
   */
  public <KeyT, T1, T2> Map<KeyT, T2> collectValues(Map<KeyT, ? extends T1> map, Transformer<T1, T2> transformer);

  /**
   * Transforms the specified collection, where each value in the collection is transformed into
   * a Collection of values by the specified transformer.  The result will be a flattened Collection.
   *
   * There is an overloaded form of this that takes the result Collection as a parameter.
   *
   * @param collection collection to iterate through, applying the specified transformer, and adding the results to the result Collection.
   * @param transformer the collection-generating transformer
   * @param <T1> the input type
   * @param <T2> the plain element type
   * @return collection of all the values contained in each collection returned by the transformer.
   */
  public <T1, T2> Collection<T2> collectAll(Collection<? extends T1> collection, Transformer<T1, Collection<T2>> transformer);

  /**
   * Transforms the specified collection, where each value in the collection is transformed into
   * a Collection of values by the specified transformer.  The result will be a flattened Collection.
   *
   * @param collection the collection to iterate through
   * @param transformer the collection-generating transformer
   * @param result the Collection to hold the result
   * @param <T1> the input type
   * @param <T2> the plain element type
   */
  public <T1, T2> void collectAll(Collection<? extends T1> collection, Transformer<T1, Collection<T2>> transformer, Collection<T2> result);

  /**
   * Returns true if at least one element is accepted by provided Predicate.
   *
   * @param collection any collection of objects
   * @param predicate the predicate to apply to each element.
   * @return true if at least one element is accepted by provided Predicate, false otherwise.
   */
  public <T> boolean exists(Collection<? extends T> collection, Predicate<T> predicate);

  /**
   * returns the first element from the collection that evaluates to true with the provided predicate.
   *
   * @throws IllegalArgumentException if no value in collection evaluates to true.
   */
  public <T> T find(Collection<? extends T> collection, Predicate<T> predicate) throws IllegalArgumentException;

  /**
   * Fairly straightforward filter that returns a new mutable collection
   * containing only those elements that evaluate to true with the provided predicate.
   */
  public <T> Collection<T> select(Collection<? extends T> collection, Predicate<T> predicate);
  /**
   * Adds matches to the caller's result without clearing it first.
   */
  public <T> void select(Collection<? extends T> collection, Predicate<T> predicate, Collection<T> result);

  /**
   * Returns true if all elements evaluate true with the provided predicate.
   */
  public <T> boolean doAllSatisfy(Collection<? extends T> collection, Predicate<T> predicate);
  /**
   * Returns one shared instance for every element type. Adding throws
   * UnsupportedOperationException and removing does nothing.
   */
  public <T> Bag<T> emptyBag();
}
