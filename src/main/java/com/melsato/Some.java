package com.melsato;

/**
 * Present case of an Optional, giving its held object.
 */
public interface Some<T> extends Optional<T> {
    public T object();
}
