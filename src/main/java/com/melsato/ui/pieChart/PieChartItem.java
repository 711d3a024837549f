/*
 * Mutable holder for one pie slice: numeric value, category, color, label text and tooltip text.
 * The constructor sets all five fields, and setters replace them one at a time without checks.
 */
package com.melsato.ui.pieChart;

import java.awt.Color;

public class PieChartItem {

    private double value;
    private PieChartItemType itemType;
    private String itemText;
    private Color color;
    private String toolTipText;

    /**
     * These names match three Colors constants, but the color is still supplied separately through
     * the constructor.
     */
    public enum PieChartItemType {
    	DataSetSpace, OtherSpace, FreeSpace
    }

    public PieChartItem(double value, PieChartItemType type, Color color, String text, String toolTipText) {
        this.value = value;
        this.itemType = type;
        this.color = color;
        this.itemText = text;
        this.toolTipText = toolTipText;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	public PieChartItemType getItemType() {
		return itemType;
	}

	public void setItemType(PieChartItemType itemType) {
		this.itemType = itemType;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
