/*
 * Tests how ProductId works out its type from the id string, how it splits an id into groups and
 * sorts, and how ProductIdListCellRenderer shows it as text with a tooltip.
 */
package com.melsato.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/** Product ids sorted by type and split into groups, rendered in a list with a tooltip. */
public class ProductIdTest {
    /**
     * 25 digits, which split into groups of 11, 8, 2 and 4 digits, as the groups assertion shows.
     */
    private static final String DEVICE = "1234567890112345678032024";

    @Test
    public void sortsSplitsAndRenders() {
        ProductId plate = new ProductId("123456");
        ProductId device = new ProductId(DEVICE);
        ProductId other = new ProductId("abc");
        assertEquals(ProductId.Type.PicoTiterPlate, plate.getType());
        assertEquals(ProductId.Type.Roche454Product, device.getType());
        assertEquals(Arrays.asList("12345678901", "12345678", "03", "2024"), device.groups());
        // The grouped form adds a space after every group, the last one included.
        assertEquals("12345678901 12345678 03 2024 ", device.getIdWithGrouping());
        List<ProductId> ids = new ArrayList<ProductId>(Arrays.asList(other, device, plate));
        // Ids sort by type: a PicoTiterPlate id first, then the Roche454Product, then the one of
        // unknown form.
        Collections.sort(ids);
        assertEquals(Arrays.asList(plate, device, other), ids);
        // Same length as DEVICE, but the third group is 13 instead of 03, and that makes the type
        // Undefined.
        assertEquals(ProductId.Type.Undefined, new ProductId("1234567890112345678132024").getType());

        JList list = new JList(new DefaultListModel());
        JLabel cell = (JLabel) new ProductIdListCellRenderer().getListCellRendererComponent(list, device, 0, false, false);
        assertEquals("12345678901 12345678 03 2024 ", cell.getText());
        String tip = cell.getToolTipText();
        // For a grouped id the tooltip is an HTML table that lists the lot group and the other
        // fields.
        assertTrue(tip, tip.contains("Lot:") && tip.contains("12345678</td>") && tip.contains("2024"));
        cell = (JLabel) new ProductIdListCellRenderer().getListCellRendererComponent(list, plate, 0, false, false);
        // A plate id gets a plain-text tooltip rather than a table.
        assertEquals("PicoTiterPlate device", cell.getToolTipText());
    }
}
