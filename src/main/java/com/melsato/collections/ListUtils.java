/*
 * Declares generic list helpers: last-element access, choosing a neighbour after a removal,
 * zipping and unzipping pairs, and splitting a list into tandem repeats and lone elements.
 */
package com.melsato.collections;

import com.melsato.Either;
import com.melsato.Pair;

import java.util.List;

public interface ListUtils {
  <T> T getLast(List<T> ts);

  <T> List<T> getLastElementList(List<T> ts);

  <T> T selectionAfterRemove(T removingItem, List<T> source);

  <T0, T1> Pair<List<T0>, List<T1>> unzip(List<Pair<T0, T1>> ps);

  <T0, T1> List<Pair<T0, T1>> zip(List<T0> t0s, List<T1> t1s);

  <T> List<TandemRepeat<T>> collectTandemRepeats(List<T> ts);

  <T> List<Either<T, TandemRepeat<T>>> collectRawTandemRepeats(List<T> ts);
}
