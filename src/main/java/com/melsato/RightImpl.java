package com.melsato;

/**
 * Immutable Right holding one value. accept dispatches to visitRight, and equality and hash code
 * follow the held value, so it equals any Right whose value is equal.
 */
public class RightImpl<LT, RT> implements Right<LT, RT> {
    private final RT _value;
    
    public RightImpl(RT value) {
        _value = value;
    }
    
    public RT get() {
        return _value;
    }
    
    public <ReturnT> ReturnT accept(EitherVisitor<LT, RT, ReturnT> visitor) {
        return visitor.visitRight(this);
    }
    
    public boolean equals(Object other) {
        if(other instanceof Right<?, ?>) {
            @SuppressWarnings("unchecked")
            Right<LT, RT> otherRight = (Right<LT, RT>) other;
            return otherRight.get().equals(_value);
        }
        
        return false;
    }
    
    public int hashCode() {
        return _value.hashCode();
    }
}
