/*
 * Immutable holder for an image's minimum, maximum, mean and variance, with the standard deviation
 * derived on demand and a check of the mean against a fixed window.
 */
package com.melsato.image.viewer.model;

import com.melsato.MathUtilities;

public class ImageStatistics {
    private final int minimum;
    private final int maximum;
    private final double mean;
    private final double variance;

    public ImageStatistics(int minimum, int maximum, double mean, double variance) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.mean = mean;
        this.variance = variance;
    }

    public ImageStatistics() {
        this(0,0,0,0);
    }

    public int getMininum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public double getMean() {
        return mean;
    }

    public double getVariance() {
        return variance;
    }

    /**
     * Derived from the stored variance, so a variance of 4.0 gives 2.0; a negative variance gives
     * NaN.
     */
    public double getStandardDev() {
        return Math.sqrt(variance);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(200);
        sb.append("ImageStatistics");
        sb.append("{minimum=").append(minimum);
        sb.append(", maximum=").append(maximum);
        sb.append(", mean=").append(mean);
        sb.append(", variance=").append(variance);
        sb.append('}');
        return sb.toString();
    }

    /**
     * True when MathUtilities.isBetween places the mean outside the window from 490.0 to 510.0, so
     * a mean of 500.0 gives false.
     */
    public boolean isDarkImageMeanError() {
        return ! MathUtilities.isBetween(mean, 490.0, 510.0);
    }
}
