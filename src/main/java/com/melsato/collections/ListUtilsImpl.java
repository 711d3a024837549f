/*
 * Implements the list helpers, mostly as single passes over the input. Tandem repeats take two
 * stages. First, collectRawTandemRepeats uses indexOf and areSlicesEqual to tag each lone element
 * as Left and each repeat as Right. Then collectTandemRepeats folds runs of Left elements into
 * repeats with count 0. Repeat sequences are subList views of the input list.
 */
package com.melsato.collections;

import com.melsato.Either;
import com.melsato.EitherVisitor;
import com.melsato.Left;
import com.melsato.LeftImpl;
import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.Ref;
import com.melsato.RefImpl;
import com.melsato.Right;
import com.melsato.RightImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListUtilsImpl implements ListUtils {
  /**
   * Scans from start using each element's equals, so a null element in the scanned range throws
   * NullPointerException. Gives -1 if nothing matches or if start is at or past the end.
   */
  public static <T> int indexOf(List<T> ts, int start, T t) {
    int tsSize = ts.size();
    for (int i = start; i < tsSize; i++) {
      if (ts.get(i).equals(t)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * A run that would pass the end counts as unequal, which is what stops the repeat loop in
   * collectRawTandemRepeats. Identical starts return true at once, without a bounds check.
   */
  public static <T> boolean areSlicesEqual(
      List<T> ts,
      int sliceSize,
      int start1,
      int start2) {

    if (start1 == start2) {
      return true;
    }

    int tsSize = ts.size();
    for (int i = 0; i < sliceSize; i++) {
      int i1 = start1 + i;
      int i2 = start2 + i;

      if (i1 >= tsSize || i2 >= tsSize) {
        return false;
      }

      if (!ts.get(i1).equals(ts.get(i2))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public <T> List<Either<T, TandemRepeat<T>>> collectRawTandemRepeats(List<T> ts) {
    int tsSize = ts.size();

    // At worst size = inputSize.
    List<Either<T, TandemRepeat<T>>> result = new ArrayList<Either<T, TandemRepeat<T>>>(tsSize);

    int i = 0;
    int nextTIndex;
    while (i < tsSize) {
      T t = ts.get(i);
      nextTIndex = indexOf(ts, i + 1, t);
      if (nextTIndex == -1) {
        // A non-matching member is simply added to the list.
        result.add(new LeftImpl<T, TandemRepeat<T>>(t));
        ++i;
        continue;
      }

      // The period is the distance to the next copy of t: in [a, b, a, b, c] at i = 0, a recurs at
      // 2, so slices of size 2 are compared.
      int sliceSize = nextTIndex - i;
      int candidateI = nextTIndex;

      int count = 0;

      // We change area from i to nextTIndex by the number of slices that
      // are duplicates.
      while (areSlicesEqual(ts, sliceSize, i, candidateI)) {
        candidateI += sliceSize;
        ++count;
      }

      // count holds the copies after the first. In that example the loop matches at 2 and fails at
      // 4 against c, giving ([a, b], 1) and resuming at i = 4. A slice that never matches gives
      // count 0 and resumes at nextTIndex.
      List<T> sequence = ts.subList(i, nextTIndex);
      TandemRepeat<T> tandemRepeat = new TandemRepeatImpl<T>(sequence, count);
      result.add(new RightImpl<T, TandemRepeat<T>>(tandemRepeat));
      i = candidateI;
    }

    return result;
  }

  @Override
  public <T> List<TandemRepeat<T>> collectTandemRepeats(List<T> ts) {
    // Just slightly over-allocate; probably isn't worth trimming.
    List<Either<T, TandemRepeat<T>>> raw = collectRawTandemRepeats(ts);
    List<TandemRepeat<T>> result = new ArrayList<TandemRepeat<T>>(raw.size());

    // Collects consecutive single elements; null while no run is pending.
    final Ref<List<T>> accumulatorRef = new RefImpl<List<T>>();

    // Example: raw Left a, Left b, Right R, Left c becomes ([a, b], 0), R, ([c], 0).
    for (Either<T, TandemRepeat<T>> e : raw) {
      EitherVisitor<T, TandemRepeat<T>, Void> visitor =
          new EitherVisitor<T, TandemRepeat<T>, Void>() {
            @Override
            public Void visitLeft(Left<T, TandemRepeat<T>> left) {
              if (accumulatorRef.get() == null) {
                List<T> accumulator = new ArrayList<T>();
                accumulator.add(left.get());
                accumulatorRef.set(accumulator);
              } else {
                accumulatorRef.get().add(left.get());
              }

              return null;
            }

            @Override
            public Void visitRight(Right<T, TandemRepeat<T>> right) {
              if (accumulatorRef.get() != null) {
                // Current accumulator will be replaced.
                TandemRepeat<T> accumulated = new TandemRepeatImpl<T>(accumulatorRef.get(), 0);
                result.add(accumulated);
                accumulatorRef.set(null);
              }

              result.add(right.get());

              return null;
            }
          };

      e.accept(visitor);
    }

    // Make sure we handle the final accumulated set if one came to be; the
    // visitor will only visit a repeat if a different type came after the
    // accumulated.
    if (accumulatorRef.get() != null) {
      TandemRepeat<T> accumulated = new TandemRepeatImpl<T>(accumulatorRef.get(), 0);
      result.add(accumulated);
    }

    return result;
  }

  @Override
  public <T> T getLast(List<T> ts) {
    // On an empty list this calls get(-1), which List.get rejects with IndexOutOfBoundsException.
    return ts.get(ts.size() - 1);
  }

  @Override
  public <T> List<T> getLastElementList(List<T> ts) {
    if (ts.isEmpty()) {
      return Collections.emptyList();
    }

    List<T> result = new ArrayList<T>(1);
    result.add(getLast(ts));
    return result;
  }

  @Override
  public <T0, T1> Pair<List<T0>, List<T1>> unzip(List<Pair<T0, T1>> ps) {
    List<T0> t0s = new ArrayList<T0>(ps.size());
    List<T1> t1s = new ArrayList<T1>(ps.size());

    for (Pair<T0, T1> p : ps) {
      t0s.add(p.getFirst());
      t1s.add(p.getSecond());
    }

    return new PairImpl<List<T0>, List<T1>>(t0s, t1s);
  }

  @Override
  public <T0, T1> List<Pair<T0, T1>> zip(List<T0> t0s, List<T1> t1s) {
    // Pairing stops at the shorter list: sizes 3 and 5 give 3 pairs, and the extra elements are
    // ignored.
    int smallerSize = Math.min(t0s.size(), t1s.size());

    Iterator<T0> t0Iter = t0s.iterator();
    Iterator<T1> t1Iter = t1s.iterator();

    List<Pair<T0, T1>> ps = new ArrayList<Pair<T0, T1>>(smallerSize);

    for (int i = 0; i < smallerSize; i++) {
      T0 t0 = t0Iter.next();
      T1 t1 = t1Iter.next();

      ps.add(new PairImpl<T0, T1>(t0, t1));
    }

    return ps;
  }

  /**
   * Picks the neighbour to select once removingItem is gone, without removing it. For [a, b, c], c
   * gives b, a gives b and b gives c; a one-element list gives null. An item that is not found
   * (index -1) gives the first element, or null if the list is empty.
   */
  @Override
  public <T> T selectionAfterRemove(T removingItem, List<T> source) {
    T nextItem = null;

    int index = source.indexOf(removingItem);

    int size = source.size();
    if (size == index + 1) {
      if (size > 1) {
        nextItem = source.get(index - 1);
      }
    } else {
      if (size > 0) {
        nextItem = source.get(index + 1);
      }
    }
    return nextItem;
  }
}
