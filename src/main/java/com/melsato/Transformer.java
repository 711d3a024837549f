package com.melsato;

/**
 *
 *         <p>
 *
 *         Defines behaviour that is typically extracted from callers and
 *         passed as parameter values to other objects.
 *         </p>
 *
 * @param <T1>
 * @param <T2>
 */
public interface Transformer<T1, T2> {
 /**
  * Executes the transformation algorithm.
  *
  * @param input
  *            the input object to be transformed into another object
  * @return Object of type <code>T2</code> generated from the
  *         <code>T1</code> object
  */
 T2 transform(T1 input);
}
