/*
 * Swing component that hands all item storage, painting and tooltip lookup to a PieChartUI
 * delegate created in the constructor. Each public method forwards to that delegate. Removing
 * items, changing the margin, title, unit text or item text visibility, and resizing also call
 * repaint, so the chart redraws from the delegate's current state. Tooltips are computed per mouse
 * position rather than taken from one fixed string.
 */
package com.melsato.ui.pieChart;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;

public class PieChart extends JComponent {

    private static final long serialVersionUID = -6769571785403634638L;
    /**
     * Delegate that holds the item list and chart settings; the component keeps no copy of them.
     */
    private final PieChartUI pieChartUI;

    public PieChart(boolean donut) {

        // Non-opaque tells Swing this component may not fill its bounds, so whatever lies behind
        // it is painted first.
        setOpaque(false);
        pieChartUI = new PieChartUI(donut);
        // Installing the delegate through setUI routes this component's painting through
        // PieChartUI.
        super.setUI(pieChartUI);
        // Setting a non-null tooltip registers the component with the tooltip manager; the text
        // actually shown comes from getToolTipText(MouseEvent).
        setToolTipText("Pie Chart");
    }

    public void addItem(double amount, PieChartItem.PieChartItemType pieChartType, String itemText, String toolTipText) {
        pieChartUI.addItem(amount, pieChartType, itemText, toolTipText);
        super.repaint();
    }

    public void addItem(PieChartItem pci) {
        pieChartUI.addItem(pci);
    }

    public List<PieChartItem> getItems() {
        return pieChartUI.getItems();
    }

    public PieChartItem getItemAt(int i) {
        return pieChartUI.getItemAt(i);
    }

    public void removeAllItems() {
        pieChartUI.removeAllItems();
        super.repaint();
    }

    /**
     * Returns whatever item the delegate reports as removed at that index.
     */
    public PieChartItem removeItemAt(int index) {
        PieChartItem pCI = pieChartUI.removeItemAt(index);
        super.repaint();
        return pCI;

    }

    public boolean remove(PieChartItem pci) {
        boolean status = pieChartUI.remove(pci);
        super.repaint();
        return status;
    }

    public int getMargin() {
        return pieChartUI.getMargin();
    }

    public void setMargin(int margin) {
        pieChartUI.setMargin(margin);
        super.repaint();
    }

    public void setPieChartTitle(String pieChartTitle) {
        pieChartUI.setPieChartTitle(pieChartTitle);
        super.repaint();
    }

    public void setPieCharUnitText(String pieCharUnitText) {
        pieChartUI.setPieCharUnitText(pieCharUnitText);
        super.repaint();
    }

    public void setItemTextVisible(boolean showItemTexts) {
        pieChartUI.setItemTextVisible(showItemTexts);
        super.repaint();
    }

    @Override
    public void setSize(Dimension size) {
        super.setSize(size);
        super.repaint();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        super.repaint();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return pieChartUI.createTooltip(event.getX(), event.getY());
    }

}
