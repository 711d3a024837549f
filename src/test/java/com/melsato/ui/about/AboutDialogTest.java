/*
 * Drives the about box and the environment model through their public calls. The dialog test
 * builds the box on the main thread while a helper thread waits for the window, checks its tabs
 * and buttons on the event thread, and clicks close. The one-slot array carries the dialog the
 * helper found back to the main thread for the final checks. The environment test reads the
 * populated property list and captures what the version-request check prints to standard output.
 */
package com.melsato.ui.about;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static com.melsato.ui.SwingSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsato.Pair;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

/** The about boxes and the environment report. */
public class AboutDialogTest {

    @Test
    public void aboutBoxShowsVersionAndSystemTabs() throws Exception {
        final JFrame owner = new JFrame();
        final SupportAboutDialog[] shown = new SupportAboutDialog[1];
        // The checks after present expect it to return only once the dialog is closed, so the
        // inspection and the close click come from this thread, started before present.
        new Thread(() -> {
            try {
                SupportAboutDialog dialog = waitForWindow(SupportAboutDialog.class);
                shown[0] = dialog;
                onEdt(() -> {
                    JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
                    assertEquals(2, tabs.getTabCount());
                    assertEquals("Information", tabs.getTitleAt(0));
                    assertEquals("System", tabs.getTitleAt(1));
                    // The third element of the button bar is expected to be the close button.
                    JButton close = (JButton) dialog.getButtonBarElements()[2];
                    assertTrue(close.isShowing());
                    assertNotNull(find(dialog, JButton.class, "Support"));
                    close.doClick();
                    return null;
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }).start();
        SupportAboutDialog dialog = new SupportAboutDialog(owner, "Viewer", new AbstractAction("Support") {
            public void actionPerformed(ActionEvent e) {
            }
        });
        dialog.present("Version 1.0", "Copyright (c) Melsato");
        // Identity check that the helper thread found this very dialog before present returned.
        assertTrue(shown[0] == dialog);
        assertFalse(dialog.isShowing());
        owner.dispose();
    }

    @Test
    public void environmentReportAndVersionRequest() throws Exception {
        EnvironmentModel model = new EnvironmentModel();
        assertTrue(model.isGetVersionsAvailable());
        model.populate(true);
        List<Pair<String, String>> properties = model.getProperties();
        assertEquals("Copyright (c) Melsato", value(properties, "Copyright"));
        assertEquals("1.0", value(properties, "Version"));
        assertTrue(value(properties, "java").length() > 0);
        assertEquals(System.getProperty("java.home"), value(properties, "java.home"));
        assertTrue(model.toString().contains("Build number=1\n"));

        // Standard output is swapped for an auto-flushing stream into a byte buffer and put back
        // in the finally block, so a failed assertion does not leave later output going into the
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertFalse(EnvironmentModel.checkForVersionRequest(new String[] { "image.pif" }, "Viewer"));
            // The flag is matched regardless of case, and arguments after it do not stop the
            // match.
            assertTrue(EnvironmentModel.checkForVersionRequest(new String[] { "--VERSION" }, "Viewer"));
            assertTrue(EnvironmentModel.checkForVersionRequest(new String[] { "--version", "--verbose" }, "Viewer"));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.startsWith("Viewer 1.0 (v1.0)"));
        assertTrue(text, text.contains("Available processors="));
    }

    /**
     * Returns the value of the first pair whose key matches, or null when none does, so a missing
     * key fails the equality checks and makes the length check throw.
     */
    private static String value(List<Pair<String, String>> properties, String key) {
        for (Pair<String, String> property : properties) {
            if (property.getFirst().equals(key)) {
                return property.getSecond();
            }
        }
        return null;
    }
}
