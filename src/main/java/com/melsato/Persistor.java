/*
 * Abstract contract for storing a value with set and returning it with get.
 */
package com.melsato;

public abstract class Persistor<T> {
    abstract public void set(T value);
    abstract public T    get();
}
