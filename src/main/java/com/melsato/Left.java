package com.melsato;

/**
 * The left component of an {@link Either} instance
 *
 * @param <LT> the left parameter type
 * @param <RT> the right parameter type
 */
public interface Left<LT, RT> extends Either<LT, RT> {
    /**
     * Returns the value contained by this instance
     *
     * @return the value contained by this instance
     */
    LT get();
}
