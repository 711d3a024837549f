package com.melsato.ui;

import com.melsato.Utilities;
import com.melsato.converter.MultilineHtmlConverter;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Implements a label-value pair addition tool.  This class is merely a convenience and auxiliary place for
 * keeping the code that has been repeated in dialogs and parts of frames.
 */
public class Rower {

	/**
	 * Minimum width, in pixels, forced onto each value component.
	 */
	private static final int DEFAULT_MIN_VALUE_WIDTH = 20;

	private static final int DEFAULT_LINE_WIDTH = 65;

	private final Resources resources;
	private final PanelBuilder builder;
	private final CellConstraints constraints;
	private final PresentationModel presentationModel;

	private int columnLabel;
	private int columnValue;
	private int row;

	private int minimumValueWidth = DEFAULT_MIN_VALUE_WIDTH;

	private boolean toolTipsVisible = true;

	private int maxTooltipTextLength = DEFAULT_LINE_WIDTH;
	/**
	 * Number of layout columns the value occupies, starting at columnValue.
	 */
	private int valueSpan = 1;

	public Rower(PresentationModel presentationModel, PanelBuilder builder, CellConstraints constraints,
				 Resources resources, int columnLabel, int columnValue, int row) {
		this(presentationModel, builder, constraints, resources, columnLabel, columnValue, row, DEFAULT_LINE_WIDTH);
	}

	public Rower(PresentationModel presentationModel, PanelBuilder builder, CellConstraints constraints,
				 Resources resources, int columnLabel, int columnValue, int row, int maxTooltipLength) {
		this.builder = builder;

		this.constraints = constraints;

		this.presentationModel = presentationModel;

		this.resources = resources;

		this.columnLabel = columnLabel;
		this.columnValue = columnValue;
		this.row = row;
		// Passed to the tooltip converter as the line length of the value tooltip.
		maxTooltipTextLength = maxTooltipLength;
	}

	/**
	 * Add a label component name and value model.  Label and value are placed in the current row,
	 * after which the row advances.
	 *
	 * @param labelComponent  The component that will be used as the "row name" in this position; typically
	 *                        a JLabel wrapped around text or an icon.
	 * @param property        The enum definition from which we can derive the property name
	 * @return  The components that were added.
	 */
	public Component[] add(JComponent labelComponent, Enum property) {
		ValueModel vm = presentationModel.getModel(Utilities.beanName(property));
		return add(labelComponent, vm);
	}

	/**
	 * Add a label component name and value model.  Label and value are placed in the current row,
	 * after which the row advances.
	 *
	 * @param labelResource  The key to the text resource of the label.
	 * @param property       The enum definition from which we can derive the property name
	 * @return  The components that were added.
	 */
	public Component[] add(String labelResource, Enum property) {
		ValueModel vm = presentationModel.getModel(Utilities.beanName(property));
		return add(labelResource, vm);
	}

	/**
	 * Add a label component name and value model.  Label and value are placed in the current row,
	 * after which the row advances.
	 *
	 * @param labelResource  The key to the text resource of the label.
	 * @param valueVM        The value model to display.
	 * @return  The components that were added.
	 */
	public Component[] add(String labelResource, ValueModel valueVM) {
		// A key missing from every bundle yields the "[X: key]" marker as the label text rather
		// than an exception.
		JComponent labelComp = new JLabel(UIUtilities.toPrompt(resources.getString(labelResource)));
		return add(labelComp, valueVM);
	}

	/**
	 * Add a label component name and value model.  Label and value are placed in the current row,
	 * after which the row advances.
	 *
	 * @param labelComponent  The component that will be used as the "row name" in this position; typically
	 *                        a JLabel wrapped around text or an icon.
	 * @param valueVM         The value model to display.
	 * @return  The components that were added.
	 */
	public Component[] add(JComponent labelComponent, ValueModel valueVM) {
		return add(labelComponent, valueVM, "");
	}

	/**
	 * Add a label component name and value model.  Label and value are placed in the current row,
	 * after which the row advances.
	 *
	 * @param labelComponent  The component that will be used as the "row name" in this position; typically
	 *                        a JLabel wrapped around text or an icon.
	 * @param valueVM         The value model to display.
	 * @param alignment       The cell alignment of the value, or empty for the default.
	 * @return  The components that were added.
	 */
	public Component[] add(JComponent labelComponent, ValueModel valueVM, String alignment) {
		JComponent[] rowComponents = new JComponent[2];
		// The label takes a single cell; the value below spans valueSpan columns.
		rowComponents[0] = (JComponent) builder.add(labelComponent, constraints.xy(columnLabel, row));
		// alignment must not be null; an empty string selects the default alignment of the
		// constraints.
		CellConstraints cellConstraint = alignment.length() > 0 ?
				constraints.xyw(columnValue, row, valueSpan, alignment) : constraints.xyw(columnValue, row, valueSpan);
		rowComponents[1] = (JComponent) builder.add(BasicComponentFactory.createLabel(valueVM), cellConstraint);
		// Only the width is overridden, and the height keeps the component's own minimum, so the
		// value can shrink to minimumValueWidth instead of its text width.
		rowComponents[1].setMinimumSize(new Dimension(minimumValueWidth, rowComponents[1].getMinimumSize().height));

		if (toolTipsVisible) {
			// The tooltip follows later changes to the value model; setToolTipsVisible affects
			// only rows added after it is called.
			PropertyConnector.connectAndUpdate(new MultilineHtmlConverter(valueVM, maxTooltipTextLength),
					rowComponents[1], "toolTipText");
		}

		// Each add moves to the next entry row, so entries started at row 1 land on rows 1, 3, 5
		// and so on.
		nextRow();
		return rowComponents;
	}

	/**
	 * Returns the row in which the next components would be added automatically.
	 *
	 * @return  The row in which the next components would be added automatically.
	 */
	public int getRow() {
		return row;
	}

	/**
	 * Set the row.
	 *
	 * @param row  The current row.
	 */
	public void setRow(int row) {
		// The next add uses this row as is, with no gap row added.
		this.row = row;
	}

	/**
	 * Advance two rows, skipping the gap row between entries.
	 */
	public void nextRow() {
		// Row 1 becomes 3, leaving row 2 as the gap between entries.
		row += 2;
	}

	public void setToolTipsVisible(boolean visible) {
		toolTipsVisible = visible;
	}

	public int getMinimumValueWidth() {
		return minimumValueWidth;
	}

	public void setMinimumValueWidth(int minimumValueWidth) {
		this.minimumValueWidth = minimumValueWidth;
	}

	public int getValueSpan() {
		return valueSpan;
	}

	public void setValueSpan(int valueSpan) {
		// Checked only when assertions are enabled; 0 passes the check.
		assert valueSpan >= 0;
		this.valueSpan = valueSpan;
	}
}
