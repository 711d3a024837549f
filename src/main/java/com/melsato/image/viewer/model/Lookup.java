/*
 * Immutable value of a low and high bound and a gamma, compared and hashed on all three fields.
 */
package com.melsato.image.viewer.model;

public class Lookup {
    private final int lowRange;
    private final int highRange;
    private final double gamma;

    public Lookup(int lowRange, int highRange, double gamma) {
        // Checked only when assertions are enabled; otherwise an inverted range is stored as
        // given.
        assert lowRange <= highRange;
        this.lowRange = lowRange;
        this.highRange = highRange;
        this.gamma = gamma;
    }

    public int getLowRange() {
        return lowRange;
    }

    public int getHighRange() {
        return highRange;
    }

    public double getGamma() {
        return gamma;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Lookup lookup = (Lookup) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(lookup.gamma, gamma) != 0) return false;
        if (highRange != lookup.highRange) return false;
        if (lowRange != lookup.lowRange) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = lowRange;
        result = 31 * result + highRange;
        // Both 0.0 and -0.0 compare equal to +0.0d here and hash as 0L; other gammas hash by their
        // bit pattern.
        temp = gamma != +0.0d ? Double.doubleToLongBits(gamma) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
