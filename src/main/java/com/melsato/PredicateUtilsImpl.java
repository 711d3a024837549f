package com.melsato;

/**
 * Utility methods and constants for Predicates
 */
public final class PredicateUtilsImpl implements PredicateUtils {

  /***
   * @return a predicate that returns true in all instances
   */
  public <T> Predicate<T> getTrue() {
    return new Predicate<T>() {
      // Ignores its argument, null included.
      public boolean evaluate(T object) {
        return true;
      }
    };
  }

  /***
   * @param original
   * @return the inverse of the original predicate
   */
  public <T> Predicate<T> getNot(final Predicate<T> original) {
    return new Predicate<T>() {
      public boolean evaluate(T object) {
        // The original is evaluated again on every call; no result is cached.
        return !original.evaluate(object);
      }
    };
  }

  /***
   * @param first
   * @param second
   * @return combined predicate to be used in the selection process
   */
  public <T> Predicate<T> getOr(final Predicate<T> first, final Predicate<T> second) {
    return new Predicate<T>() {
      public boolean evaluate(T object) {
        // Short-circuits: second is skipped whenever first is true.
        return first.evaluate(object) || second.evaluate(object);
      }
    };
  }

  /***
   * @param first
   * @param second
   * @return combined predicate to be used in the selection process
   */
  public <T> Predicate<T> getAnd(final Predicate<T> first, final Predicate<T> second) {
    return new Predicate<T>() {
      public boolean evaluate(T object) {
        // Short-circuits: second runs only when first is true.
        return first.evaluate(object) && second.evaluate(object);
      }
    };
  }
}
