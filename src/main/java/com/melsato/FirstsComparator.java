package com.melsato;

import java.util.Comparator;

/**
 * {@link Comparator} implementation that delegates to another {@link Comparator} only on
 * the first terms of two {@link Pair} instances.
 *
 * @param <T0> the first parameter of the pairs
 * @param <T1> the second parameter of the pairs
 */
public final class FirstsComparator<T0, T1> implements
                                            Comparator<Pair<T0, T1>> {
    private final Comparator<T0> baseComparator;

    /**
     * Creates a new instance
     *
     * @param baseComparator the baseComparator used to compare {@link Pair#getFirst()} arguments
     */
    public FirstsComparator(final Comparator<T0> baseComparator) {
        this.baseComparator = baseComparator;
    }

    /**
     * Second elements are ignored, so pairs with equal first elements compare as 0. A TreeSet or
     * TreeMap using this comparator keeps only one of them.
     */
    public int compare(final Pair<T0, T1> o1,
                       final Pair<T0, T1> o2) {
        return baseComparator.compare(o1.getFirst(), o2.getFirst());
    }
}
