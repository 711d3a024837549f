package com.melsato;

/**
 * Immutable Some holding one object. accept dispatches to visitSome, and equality and hash code
 * follow the held object, so it equals any Some whose object is equal.
 */
public final class SomeImpl<T> implements Some<T> {
    private final T _object;
    
    public SomeImpl(T object) {
        _object = object;
    }
    
    public T object() {
        return _object;
    }
    
    public <VisitorT> VisitorT accept(OptionalVisitor<VisitorT, T> visitor) {
        return visitor.visitSome(this);
    }
    
    public boolean equals(Object other) {
        if(other instanceof Some<?>) {
            @SuppressWarnings("unchecked")
            Some<T> otherSome = (Some<T>) other;
            return otherSome.object().equals(_object);
        }
        
        return false;
    }
    
    public int hashCode() {
        return _object.hashCode();
    }
}
