/*
 * Paints a two-slice pie chart into an image on the event thread and checks its hit-testing
 * against the painted pixels. A second test checks that a list-backed chart adds and drops items
 * as its list model changes.
 */
package com.melsato.ui.pieChart;

import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jgoodies.common.collect.ArrayListModel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The pie chart, its slice tooltips, and the chart kept in step with a list model. */
public class PieChartTest {

    @Test
    public void tooltipsNameTheSliceUnderTheMouse() throws Exception {
        onEdt(() -> {
            PieChart chart = new PieChart(true);
            chart.setPieChartTitle("Disk");
            chart.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            chart.addItem(new PieChartItem(30, PieChartItem.PieChartItemType.OtherSpace, Color.RED, "Other", "other space"));
            chart.addItem(new PieChartItem(70, PieChartItem.PieChartItemType.FreeSpace, Color.GREEN, "Free", "free space"));
            chart.setSize(300, 300);
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
            chart.paint(image.getGraphics());
            // A point whose pixel shows a slice gets that slice's tooltip, but for a few pixels
            // where the drawn edge and the hit test round differently.
            int checked = 0;
            int wrong = 0;
            // Samples every second pixel, 150 by 150 points, and checks only pixels matching a
            // slice colour, so background, title and borders are skipped.
            for (int x = 0; x < 300; x += 2) {
                for (int y = 0; y < 300; y += 2) {
                    int rgb = image.getRGB(x, y);
                    // Pixels are classified by the Colors entry of each slice type, not by the
                    // colours passed when the items were built.
                    String expected = rgb == Colors.OtherSpace.getColor().getRGB() ? "other space"
                            : rgb == Colors.FreeSpace.getColor().getRGB() ? "free space" : null;
                    if (expected != null) {
                        String tip = chart.getToolTipText(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
                        checked++;
                        if (tip == null || !tip.contains(expected)) {
                            wrong++;
                        }
                    }
                }
            }
            // More than 1000 hits shows the slices were really painted. Integer division then
            // allows under one percent misses, e.g. up to 149 of 15000.
            assertTrue(checked > 1000);
            assertTrue(wrong + " of " + checked, wrong < checked / 100);
            return null;
        });
    }

    @Test
    public void chartFollowsItsListModel() throws Exception {
        ArrayListModel<PieChartItem> items = new ArrayListModel<PieChartItem>();
        items.add(new PieChartItem(1, PieChartItem.PieChartItemType.DataSetSpace, Color.BLUE, "Run 1", "run 1"));
        PieChartEx chart = new PieChartEx(items, false);
        assertEquals(1, chart.getItems().size());
        items.add(new PieChartItem(2, PieChartItem.PieChartItemType.FreeSpace, Color.GREEN, "Free", "free"));
        assertEquals(2, chart.getItems().size());
        items.remove(0);
        // Once the first item is removed, the free-space item moves to index 0, and its item text
        // is expected to be "Available", not the "Free" it was built with.
        assertEquals("free", chart.getItemAt(0).getToolTipText());
        assertEquals("Available", chart.getItemAt(0).getItemText());
    }
}
