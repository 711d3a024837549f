/*
 * Read-only converter that labels an awt Point as "x, y" through a static helper that callers can
 * also use directly.
 */
package com.melsato.image.viewer.model;

import com.melsato.converter.ReadOnlyAbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Point;

public class PointConverter extends ReadOnlyAbstractConverter {
    public PointConverter(ValueModel subject) {
        super(subject);
    }

    @Override
    public Object convertFromSubject(Object object) {
        Point point = (Point) object;
        return createLocationLabel(point);
    }

    /**
     * A null point gives an empty string; Point(3, 4) gives "3, 4".
     */
    public static String createLocationLabel(Point point) {
        StringBuilder sb = new StringBuilder(25);
        if(point != null)
            sb.append(point.x).append(", ").append(point.y);
        return sb.toString();
    }
}
