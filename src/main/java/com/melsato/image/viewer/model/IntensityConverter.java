/*
 * Read-only converter that shows an Integer intensity as a digit-grouped string, with -1 shown as
 * empty.
 */
package com.melsato.image.viewer.model;

import com.melsato.converter.ReadOnlyAbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.text.DecimalFormat;

public class IntensityConverter extends ReadOnlyAbstractConverter {
    public IntensityConverter(ValueModel subject) {
        super(subject);
    }

    @Override
    public Object convertFromSubject(Object object) {
        // The cast needs a non-null Integer; 1234567 renders as "1,234,567" with the default
        // locale's separator.
        return (Integer)object == -1 ? "" : new DecimalFormat("###,###,###,###").format(object);
    }
}
