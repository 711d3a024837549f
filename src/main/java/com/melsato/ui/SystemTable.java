/*
 * Builds a sortable two-column Swing table with the process environment variables first and the
 * system properties after them, wrapped in a borderless scroll pane.
 */
package com.melsato.ui;

import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * System Table
 * <p/>
 * Facade to the system environment and properties in a JTable.
 */

public class SystemTable
{
    private static final String[] COLUMN_NAMES =
            {
                    "Environment Parameter",
                    "Environment Value"
            };

    public static JScrollPane asScrolledTable()
    {
        JTable table = asTable();

        final JScrollPane scroller = new JScrollPane(table);

        table.setBorder(BorderFactory.createEmptyBorder());
        scroller.setBorder(BorderFactory.createEmptyBorder());

        return (scroller);
    }

    private static JTable asTable()
    {
        JTable table = new JTable(getEnvironmentPropertyRows(), COLUMN_NAMES);
        // Clicking a column header sorts the rows with a sorter that JTable creates.
        table.setAutoCreateRowSorter(true);
        return (table);
    }

    private static Object[][] getEnvironmentPropertyRows()
    {
        // Both sources are read once here, and their sizes fix the row count.
        Map<String, String> env = System.getenv();
        Properties props = System.getProperties();
        int row = 0;

        // One row per entry: with 40 variables and 60 properties the array has 100 rows, and
        // environment rows 0 to 39 come first. The array's runtime type is String[][], so every
        // cell must hold a String.
        Object[][] data = new String[env.size() + props.size()][2];

        for (Map.Entry<String, String> entry : env.entrySet())
        {
            data[row][0] = entry.getKey();
            data[row][1] = entry.getValue();

            row++;
        }

        // row carries on from where the environment loop stopped, so the properties follow without
        // gaps.
        for (Map.Entry<Object, Object> entry : props.entrySet())
        {
            data[row][0] = entry.getKey();
            data[row][1] = entry.getValue();

            row++;
        }

        return (data);
    }
}
