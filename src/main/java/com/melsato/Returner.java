/*
 * Interface for anything that produces a value of type T on demand.
 */
package com.melsato;

public interface Returner<T> {
    abstract T get();
}
