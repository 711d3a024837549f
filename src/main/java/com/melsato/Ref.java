/*
 * Mutable single-value holder: get reads it, set replaces it.
 */
package com.melsato;

public interface Ref<T> {
    public T get();
    public void set(T t);
}
