package com.melsato;

/**
 * Represents a special object that can either be Some type or None
 */
public interface Optional<T> {

  <VisitorT> VisitorT accept(OptionalVisitor<VisitorT, T> visitor);

}
