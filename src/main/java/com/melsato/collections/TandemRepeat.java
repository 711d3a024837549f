/*
 * Pairs a sequence with its repetition count, as built by ListUtilsImpl.
 */
package com.melsato.collections;

import java.util.List;

public interface TandemRepeat<T> {
  List<T> getSequence();

  int getRepetitionCount();
}
