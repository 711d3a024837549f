/*
 * Registers three export formats as file-chooser filters and checks the chooser they produce. A
 * plugin marked cliOnly is left out of the chooser but is still listed among the registry's type
 * names. The dialog title follows the selected format, and when the user switches filters the
 * registry swaps the extension of the name typed in the chooser's text field. Matching of file
 * extensions and type names ignores case.
 */
package com.melsato.collections.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.Test;

/** Export formats offered as file-chooser filters, fixing the file's extension. */
public class FileFilterPluginRegistryTest {

    /**
     * A minimal plugin with a single extension, whose execute writes nothing.
     */
    static class Format extends FileFilterPlugin {
        Format(String type, String extension) {
            super(type, extension, new LinkedHashSet<String>(Arrays.asList(extension)));
        }

        public void execute(Writer writer) {
        }
    }

    @Test
    public void filtersFixTheExtension() {
        final Format text = new Format("Text", ".txt");
        final Format csv = new Format("Csv", ".csv");
        Format cli = new Format("Raw", ".raw");
        // Marked cliOnly, so it is kept out of the chooser, which then offers two filters.
        cli.setUsagePlurality(FileFilterPlugin.UsagePlurality.cliOnly);
        FileFilterPluginRegistry registry = new FileFilterPluginRegistry(Arrays.<FileFilterPlugin>asList(text, csv, cli)) {
            public void onApproveOption(JFileChooser fileChooser, Object option) {
            }
        };
        JFileChooser chooser = new JFileChooser();
        // The title is the given prefix plus the selected type, and the first plugin is selected
        // at the start.
        registry.addPluginsTo(chooser, "Export");
        assertEquals(2, chooser.getChoosableFileFilters().length);
        assertEquals("Export Text", chooser.getDialogTitle());
        // The chooser's name field starts with the selected filter's extension.
        JTextField name = FileFilterPluginRegistry.findUserTextFieldKludge(chooser);
        assertEquals(".txt", name.getText());
        name.setText("report.txt");
        // Choosing the Csv filter turns "report.txt" into "report.csv" and retitles the dialog.
        chooser.setFileFilter(csv);
        assertEquals("report.csv", name.getText());
        assertEquals("Export Csv", chooser.getDialogTitle());

        // The extension test ignores case: "a.CSV" is accepted.
        assertTrue(csv.accept(new File("a.CSV")));
        assertFalse(csv.accept(new File("a.txt")));
        assertEquals("Csv (*.csv)", csv.getDescription());
        // The type-name lookup ignores case.
        assertEquals(csv, registry.getOutputType("CSV"));
        // The registry's list still includes the cliOnly plugin, in registration order.
        assertEquals("Text, Csv, Raw", registry.getRegisteredTypeNames());
    }
}
