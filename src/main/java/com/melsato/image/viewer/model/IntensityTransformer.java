/*
 * Static scaling between two intensity ranges by a factor of 4.5, truncating toward zero.
 */
package com.melsato.image.viewer.model;

public class IntensityTransformer {
    private static final double CONVERSION_FACTOR = 4.5;

    private IntensityTransformer() {}

    public static int transformFrom16To14(int intensity, int dcOffsetFrom, int dcOffsetTo) {
        // Intensity 1000 with offsets 100 and 50 gives 900 / 4.5 + 50 = 250; the reverse method
        // applies no offsets.
        return (int)((intensity - dcOffsetFrom)/CONVERSION_FACTOR + dcOffsetTo);
    }

    public static int transformFrom14To16(int intensity) {
        return (int) (intensity * CONVERSION_FACTOR);
    }
}
