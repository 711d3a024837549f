/*
 * Unsynchronized Ref whose value is null until set is called.
 */
package com.melsato;

public class RefImpl<T> implements Ref<T> {
    private T _value;
    
    public RefImpl() {
        _value = null;
    }
    
    public T get() {
        return _value;
    }
    
    public void set(T t) {
        _value = t;
    }
}
