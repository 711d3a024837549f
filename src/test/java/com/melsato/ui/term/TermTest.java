/*
 * Drives the terminal through its controller with synthetic key strokes and mouse offsets. It
 * reads what the model sends back through a reader on a consumer thread. Results cross threads
 * through a blocking queue polled with a timeout, so a stuck reader fails the test instead of
 * hanging it.
 */
package com.melsato.ui.term;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.Test;

/** The terminal: typed lines reach the reader, output shows, copy and paste. */
public class TermTest {

    @Test
    public void typedLinesReachTheReaderAndCloseEndsIt() throws Exception {
        final TermModelImpl model = new TermModelImpl();
        final TermModelReader reader = new TermModelReader(model);
        final BlockingQueue<Object> read = new LinkedBlockingQueue<Object>();
        // The consumer queues each chunk it reads, then the final negative count when the reader
        // ends, or any exception, so the main thread sees every outcome through the same queue.
        Thread consumer = new Thread(() -> {
            try {
                char[] buffer = new char[100];
                int n;
                while ((n = reader.read(buffer, 0, buffer.length)) >= 0) {
                    read.add(new String(buffer, 0, n));
                }
                read.add(n);
            } catch (Exception e) {
                read.add(e);
            }
        });
        consumer.start();
        TermController controller = new TermControllerImpl(model);
        model.appendText("$ ");
        for (char c : "ls -x".toCharArray()) {
            controller.keyTyped(KeyStroke.getKeyStroke(c));
        }
        // Left moves the cursor before "x", backspace deletes the "-", and "l" is inserted,
        // turning "ls -x" into "ls lx" before Enter sends the line.
        controller.keyPressed(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
        controller.keyTyped(KeyStroke.getKeyStroke('\b'));
        controller.keyTyped(KeyStroke.getKeyStroke('l'));
        controller.keyTyped(KeyStroke.getKeyStroke('\n'));
        // Trim drops the line end. A timed-out poll gives null, which String.valueOf turns into
        // "null", so the check fails.
        assertEquals("ls lx", String.valueOf(read.poll(5, TimeUnit.SECONDS)).trim());
        assertTrue(model.getText().startsWith("$ ls lx"));
        model.appendText("file.txt\n");
        assertTrue(model.getText().endsWith("file.txt\n"));
        // Closing the reader makes the blocked read return -1, which the consumer queues as an
        // Integer before exiting.
        reader.close();
        assertEquals(-1, read.poll(5, TimeUnit.SECONDS));
        consumer.join(1000);
    }

    @Test
    public void copyAndPasteThroughTheController() throws Exception {
        TermModelImpl model = new TermModelImpl();
        TermController controller = new TermControllerImpl(model);
        model.appendText("hello world\n");
        // Offsets 0 to 5 select "hello". Meta-C copies it to the system clipboard, and meta-V
        // appends the clipboard text after the last line.
        controller.mousePressed(0);
        controller.mouseDragged(3);
        controller.mouseReleased(5);
        controller.keyPressed(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
        assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pwd"), null);
        controller.keyPressed(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
        assertEquals("hello world\npwd", model.getText());

        final TermPanelBuilder builder = new TermPanelBuilder(model);
        onEdt(() -> {
            JPanel panel = (JPanel) builder.get();
            assertTrue(find(panel, TermViewComponent.class, null) != null);
            return null;
        });
    }
}
