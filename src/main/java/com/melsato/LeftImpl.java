package com.melsato;

/**
 * Basic implementation of {@link Left}
 *
 * @param <LT> the left parameter type
 * @param <RT> the right parameter type
 */
public class LeftImpl<LT, RT> implements Left<LT, RT> {
    private final LT _value;

    /**
     * Creates a new instance containing <code>value</code>
     *
     * @param value the value to associate with this instance
     */
    public LeftImpl(final LT value) {
        _value = value;
    }

    public LT get() {
        return _value;
    }

    /**
     * Dispatches to visitLeft so visitors need no instanceof checks.
     */
    public <ReturnT> ReturnT accept(final EitherVisitor<LT, RT, ReturnT> visitor) {
        return visitor.visitLeft(this);
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof Left) {
            @SuppressWarnings({"unchecked"}) Left<LT, RT> otherLeft = (Left<LT, RT>) other;
            // Any Left implementation holding an equal value is equal to this one. The value must
            // be non-null for equals and hashCode.
            return otherLeft.get().equals(_value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the value, which keeps it consistent with equals.
        return _value.hashCode();
    }
}
