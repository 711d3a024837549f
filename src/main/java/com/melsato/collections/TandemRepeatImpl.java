/*
 * Value holder for a tandem repeat that keeps the given list as is, without copying it.
 */
package com.melsato.collections;

import com.melsato.HashCodeGenerator;
import com.melsato.HashCodeGeneratorImpl;

import java.util.List;

public class TandemRepeatImpl<T> implements TandemRepeat<T> {
  private final int count;
  private final List<T> sequence;

  public TandemRepeatImpl(List<T> sequence, int count) {
    this.sequence = sequence;
    this.count = count;
  }

  @Override
  public boolean equals(Object other) {
    // Equality holds against any TandemRepeat implementation with the same count and an equal
    // sequence, and hashCode draws on those same two fields.
    if (other instanceof TandemRepeat) {
      TandemRepeat<T> otherRepeat = (TandemRepeat<T>) other;
      return otherRepeat.getRepetitionCount() == count
          && otherRepeat.getSequence().equals(sequence);
    } else {
      return false;
    }
  }

  @Override
  public int getRepetitionCount() {
    return count;
  }

  @Override
  public List<T> getSequence() {
    return sequence;
  }

  @Override
  public int hashCode() {
    HashCodeGenerator generator = new HashCodeGeneratorImpl(71867); // Large prime.
    generator.incorporate(count);
    generator.incorporate(sequence.hashCode());
    return generator.getHashCode();
  }
}
