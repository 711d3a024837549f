/*
 * A Closure whose execute ignores its argument and does nothing.
 */
package com.melsato;

public final class NoOpClosure<T> implements Closure<T> {
	public void execute(T object) {}
}
