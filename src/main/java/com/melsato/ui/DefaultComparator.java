package com.melsato.ui;

import java.util.Comparator;

/**
 * Orders any cell values: nulls first, then two values of one Comparable class by their natural
 * order, and anything else by its text.
 */
public class DefaultComparator implements Comparator<Object> {

	@SuppressWarnings("unchecked")
	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass())) {
			return ((Comparable<Object>) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}
}
