/*
 * Judges lines gathered from a file's end; other methods cover each stopping case.
 */
package com.melsato;

import java.util.List;

public interface ProcessTailCallback<T> {

  Optional<T> evaluate(List<String> lines);

  T hitBoundary(List<String> lines);

  T hitStart(List<String> lines);

  T noLines();
}
