package com.melsato;

/**
 * Implementation of {@link HashCodeGenerator} that generates hash codes using the formula:<br/><br/>
 *
 * Given a set of input values x1, x2, ..., xn generate the hash h = h0 where h0 = 0 and then<br/><br/>
 *
 * <code>
 *     for (int i = 0; i < n; ++i) {
 *         hi = prime * hi-1 + xi
 *     }
 * </code>
 */
public final class HashCodeGeneratorImpl implements HashCodeGenerator {
    private final int _prime;
    private int _code;

    /**
     * Creates a new instance with the given <code>prime</code> used in hash code generation
     * @param prime the prime to use
     */
    public HashCodeGeneratorImpl(final int prime) {
        _prime = prime;
        _code = 0;
    }

    public void incorporate(final boolean b) {
        // true counts as 1 and false as 0.
        incorporate(b ? 1 : 0);
    }

    public void incorporate(final byte b) {
        incorporate((int)b);
    }

    public void incorporate(final char c) {
        incorporate((int)c);
    }

    public void incorporate(final short s) {
        incorporate((int)s);
    }

    public void incorporate(final int i) {
        // Overflow wraps silently and input order matters. With prime 31, incorporating 1 and then
        // 2 gives 31 * 1 + 2 = 33.
        _code = _code * _prime + i;
    }

    public void incorporate(final long i) {
        // Folds the high 32 bits into the low 32 bits.
        incorporate((int)(i ^ (i >>> 32)));
    }

    public void incorporate(final float f) {
        // Uses the bit pattern, so 0.0 and -0.0 hash differently while all NaNs hash alike.
        incorporate(Float.floatToIntBits(f));
    }

    public void incorporate(final double d) {
        incorporate(Double.doubleToLongBits(d));
    }

    public int getHashCode() {
        return _code;
    }
}
