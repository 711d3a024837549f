/*
 * Two-branch visitor over Optional; ReturnT is what each branch produces.
 */
package com.melsato;

public interface OptionalVisitor<ReturnT, T> {
  ReturnT visitNone(None<T> none);

  ReturnT visitSome(Some<T> some);
}
