/*
 * A no-argument function that returns a value of type T.
 */
package com.melsato;

public interface Func<T> {

	T call();
	
}
