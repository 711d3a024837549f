/*
 * Callback taking one T0 argument and returning a ReturnT result.
 */
package com.melsato;

public interface F1<T0, ReturnT> {
    ReturnT call(T0 v0);
}
