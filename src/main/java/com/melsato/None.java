/*
 * Marker for the empty case of Optional; it adds no methods.
 */
package com.melsato;

public interface None<T> extends Optional<T> {

}
