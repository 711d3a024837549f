/*
 * Tests a set of Swing views and helpers: the status area, the multi-progress views, image scaling
 * and copying, the renderers, the tailing list, the system-property table, hyperlinks, the log
 * appender and the moving highlight border. Progress, list and appender changes reach the views
 * through the event thread, so the tests sleep or go through onEdt before they read the results.
 * The find helper looks up child components by type and optional name.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsato.DefaultMultiProgressModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/** Status and progress views, image components, renderers, the tailing list and the log appender. */
public class ComponentsTest {

    @Test
    public void statusAndProgressViews() throws Exception {
        // The panel is built with two rows; setLabel adds a colon, and getLocComments joins each
        // label with its value.
        StatusAreaPanel status = new StatusAreaPanel(2);
        status.setLabel("Run", 0);
        status.setValue("R_2024_01", 0);
        status.setLabel("State", 1);
        status.setValue("done", 1);
        assertEquals("Run:", status.getLabel(0));
        assertEquals(Arrays.asList("Run: R_2024_01", "State: done"), Arrays.asList(status.getLocComments()));

        // Both progress views watch one model, so a single start and setProgress on "copy" shows
        // up in each.
        final DefaultMultiProgressModel model = new DefaultMultiProgressModel();
        final MultiProgressComponent multi = new MultiProgressComponent("Cancel", model);
        final SmallMultiProgressComponent small = new SmallMultiProgressComponent(model);
        model.start("copy", true, "Copying");
        model.setProgress("copy", 0.5);
        // The views update after a delay, so the test sleeps before reading the bar on the event
        // thread.
        Thread.sleep(300);
        onEdt(() -> {
            JProgressBar bar = find(multi, JProgressBar.class, null);
            // The bar's value divided by its maximum gives the 0.5 progress, within 0.01.
            assertEquals(0.5, (double) bar.getValue() / bar.getMaximum(), 0.01);
            assertNotNull(find(multi, javax.swing.JButton.class, "Cancel"));
            assertTrue(small.isVisible() || find(small, JProgressBar.class, null).getValue() > 0);
            // Clicking Cancel ends the "copy" key, after which the bar is gone from the multi
            // view.
            find(multi, javax.swing.JButton.class, "Cancel").doClick();
            return null;
        });
        Thread.sleep(300);
        assertFalse(model.isKeyActive("copy"));
        onEdt(() -> {
            assertEquals(null, find(multi, JProgressBar.class, null));
            return null;
        });
    }

    @Test
    public void imagesScaleAndComposite() throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 100);
        g.dispose();
        ResizingImageComponent resizing = new ResizingImageComponent();
        resizing.setImage(image);
        // A 200×100 image in 100×100 bounds scales by 0.5 to 100×50, so the aspect ratio stays the
        // same.
        resizing.setBounds(0, 0, 100, 100);
        assertEquals(100, resizing.getScaledImage().getWidth());
        assertEquals(50, resizing.getScaledImage().getHeight());
        resizing.setShadowed(true);
        assertTrue(resizing.isShadowed());

        BufferedImage copy = CompositeImage.copyImage(image);
        assertEquals(Color.RED.getRGB(), copy.getRGB(10, 10));
        CompositeImage composite = new CompositeImage(image, true);
        assertTrue(composite.getPreferredSize().width >= 200);
        // Passing a BufferedImage gives back an image equal to it.
        assertEquals(ImageUtilities.toBufferedImage(image), image);
    }

    @Test
    public void renderersAndLists() throws Exception {
        final TailingList tailing = new TailingList();
        final DefaultListModel items = new DefaultListModel();
        final JScrollPane scroller = new JScrollPane(tailing);
        final javax.swing.JFrame frame = new javax.swing.JFrame();
        onEdt(() -> {
            WrappingListCellRenderer renderer = new WrappingListCellRenderer(new JSplitPane());
            JList list = new JList();
            JPanel cell = (JPanel) renderer.getListCellRendererComponent(list,
                    "Error, Tue Mar 05 14:02:03 2024, Camera, E42: disk full", 0, false, false);
            assertTrue(cell.getToolTipText().contains("E42"));
            assertTrue(Arrays.toString(cell.getComponents()), find(cell, JLabel.class, null) != null);

            tailing.setModel(items);
            frame.getContentPane().add(scroller);
            frame.setBounds(0, 0, 150, 100);
            frame.setVisible(true);
            // Thirty lines do not fit in the 150×100 frame, so the tailing list scrolls to keep
            // the newest line showing.
            for (int i = 0; i < 30; i++) {
                items.addElement("line " + i);
            }
            return null;
        });
        Thread.sleep(300);
        // Index 29 is the last of the 30 lines, which shows the view follows the end of the list.
        assertEquals(29, (int) onEdt(() -> tailing.getLastVisibleIndex()));
        frame.dispose();

        JTable table = (JTable) SystemTable.asScrolledTable().getViewport().getView();
        // The table has a row for each system property and may add more rows.
        assertTrue(table.getRowCount() >= System.getProperties().size());

        HyperlinkPanel links = new HyperlinkPanel();
        links.setText("<html><a href='cmd:open'>open</a></html>");
        assertTrue(links.getText().contains("cmd:open"));
    }

    @Test
    public void appenderWritesShownLevels() throws Exception {
        JTextPane text = new JTextPane();
        TextComponentAppender appender = new TextComponentAppender(text);
        Logger logger = Logger.getLogger("appender.test");
        // The logger accepts DEBUG, yet the appender leaves out "hidden", so the appender decides
        // which levels appear.
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        final List<Boolean> onEventThread = new ArrayList<Boolean>();
        text.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void removeUpdate(DocumentEvent e) { }
            public void changedUpdate(DocumentEvent e) { }
        });
        logger.debug("hidden");
        logger.info("shown");
        logger.error("broken");
        // Info lines are written plainly and error lines get an "Error: " prefix; line separators
        // are turned into \n so the check works on any platform.
        assertEquals("shown\nError: broken\n", onEdt(() -> text.getText()).replace(System.getProperty("line.separator"), "\n"));
        // Two insertions, one per line shown, and both run on the event thread even though logging
        // ran on the test thread.
        assertEquals(Arrays.asList(true, true), onEventThread);
        logger.removeAppender(appender);

        JPanel bordered = new JPanel();
        // The border has 3-pixel insets on every side for a panel; its sleep time starts at 30.
        MovingHighlightBorder border = new MovingHighlightBorder(bordered, 3, 3, 3, 3);
        border.setTailLength(12);
        assertEquals(12, border.getTailLength());
        assertEquals(30, border.getSleepTime());
        BufferedImage canvas = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        border.paintBorder(bordered, canvas.getGraphics(), 0, 0, 100, 50);
        // Painting a 100×50 area makes the point (50,1), inside the top inset, black.
        assertEquals(Color.BLACK.getRGB(), canvas.getRGB(50, 1));
    }
}
