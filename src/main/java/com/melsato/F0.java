/*
 * Callback with no arguments that returns a ReturnT result.
 */
package com.melsato;

public interface F0<ReturnT> {
    ReturnT call();
}
