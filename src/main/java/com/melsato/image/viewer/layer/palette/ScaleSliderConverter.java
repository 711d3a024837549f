package com.melsato.image.viewer.layer.palette;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

/**
 * Allows for series of slider positions to be mapped to quadratically increasing scales,
 * giving the user finer precision over the viewer.
 *
 */
public class ScaleSliderConverter extends AbstractConverter
{
    public ScaleSliderConverter(ValueModel subject) {
        super(subject);
    }

    /**
     * Slider position = sqrt(100 * scale), rounded: scale 1 gives 10 and scale 4 gives 20.
     */
    public Object convertFromSubject(Object doubleValue) {
        return (int) Math.round(inverseConvert((Double) doubleValue));
    }

    @Override
    public void setValue(Object objValue) {
        // The slider must supply an Integer position.
        subject.setValue(convert((Integer) objValue));
    }

    private static double convert(final double x) {
        // Scale = position² / 100, floored at 0.03125: position 50 gives 25, and position 1 gives
        // 0.01, which is raised to 0.03125.
        return Math.max((x * x) / 100, 0.03125);
    }

    public static double inverseConvert(final double x) {
        return Math.sqrt(100.0 * x);
    }
}
