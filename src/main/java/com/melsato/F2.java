/*
 * Callback taking T0 and T1 arguments and returning a ReturnT.
 */
package com.melsato;

public interface F2<T0, T1, ReturnT> {
    ReturnT call(T0 v0, T1 v1);
}
