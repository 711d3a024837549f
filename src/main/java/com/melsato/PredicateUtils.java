package com.melsato;

/***
 * Utilities for dealing with predicates
 * 
 */
public interface PredicateUtils {
  /***
   * @return a predicate that returns true in all instances
   */
  public <T> Predicate<T> getTrue();

  /***
   * @param original
   * @return the inverse of the original predicate
   */
  public <T> Predicate<T> getNot(Predicate<T> original);

  /***
   * @param p1
   * @param p2
   * @return combined predicate to be used in the selection process
   */
  public <T> Predicate<T> getOr(Predicate<T> p1, Predicate<T> p2);

  /***
   * @param p1
   * @param p2
   * @return combined predicate to be used in the selection process
   */
  public <T> Predicate<T> getAnd(Predicate<T> p1, Predicate<T> p2);
}
