/*
 * Wraps a source iterator so only elements the predicate accepts come out. hasNext pulls and tests
 * source elements ahead, dropping rejected ones, and caches the first match until next hands it
 * over.
 */
package com.melsato;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator<T> implements Iterator<T> {
	private final Iterator<T> sourceIterator;
	private final Predicate<T> predicate;
	private T currentElement;
	/**
	 * True while currentElement holds a match not yet returned, so repeated hasNext calls consume
	 * no further source elements.
	 */
	private boolean predicatePassed;
	
	public FilteredIterator(Iterator<T> sourceIterator, Predicate<T> predicate) {
		currentElement = null;
		this.sourceIterator = sourceIterator;
		this.predicate = predicate;
		predicatePassed = false;
	}

	public boolean hasNext() {
		if (predicatePassed) return true;
		
		while (sourceIterator.hasNext()) {
			currentElement = sourceIterator.next();
			if (predicate.evaluate(currentElement)) {
				predicatePassed = true;
				return true;
			}
		}
		
		return false;
	}

	public T next() {
		if (!hasNext()) throw new NoSuchElementException();
		
		predicatePassed = false;
		return currentElement;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
	
}
