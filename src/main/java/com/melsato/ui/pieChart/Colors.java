/*
 * Fixed set of pie chart colors, each built once per constant from red, green, blue and alpha
 * values.
 */
package com.melsato.ui.pieChart;

import java.awt.Color;

public enum Colors {

    FreeSpace(0, 191, 116, 255), OtherSpace(200, 255, 200, 255), ChartBase(88, 108, 88, 255), BorderColor(0, 0, 0,
            255), DataSetSpace(0, 100, 255, 255);

    private final Color color;

    Colors(int red, int green, int blue, int alpha) {
        // Every constant passes alpha 255, so each color is fully opaque.
        this.color = new Color(red, green, blue, alpha);
    }

    public Color getColor() {
        return color;
    }

}
