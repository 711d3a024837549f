/*
 * Empty Optional that sends visitors to visitNone; every instance equals any None and hashes to
 * zero.
 */
package com.melsato;

public final class NoneImpl<T> implements None<T> {

  public <VisitorT> VisitorT accept(OptionalVisitor<VisitorT, T> visitor) {
    return visitor.visitNone(this);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof None;
  }

  @Override
  public int hashCode() {
    return 0;
  }

}
