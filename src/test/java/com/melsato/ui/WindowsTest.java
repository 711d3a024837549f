/*
 * Tests top-level window helpers: splash windows, a glass pane that follows the mouse and fades
 * out, a frame that remembers its bounds, a busy cursor, event-forwarding glass panes and a
 * spotlight that filters clicks. Windows show, move and close asynchronously, so most steps wait
 * with short sleeps or polling loops, between onEdt calls that read or change Swing state. Each
 * test disposes the frames it shows.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static com.melsato.ui.SwingSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.Configuration;
import com.melsato.ProgressServerClientImpl;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.Test;

/** Splash windows, restorable frames, the waiter and the glass panes. */
public class WindowsTest {

    @Test
    public void splashShowsItsLinesAndClosesAfterItsTime() throws Exception {
        SplashContent content = new SplashContent(new String[] { "Test line 1", "Test line 2" },
                ResourceFactory.get(SplashWindow.class).getIcon("splash"), SplashContent.createProgressLabel());
        // The splash is shown for 500 ms; waiting twice that long below leaves time for it to
        // close.
        SplashWindow.show(content, 500);
        SplashWindow splash = waitForWindow(SplashWindow.class);
        assertTrue(splash.isAlwaysOnTop());
        Thread.sleep(1000);
        assertFalse(splash.isShowing());
    }

    @Test
    public void progressSplashFollowsTheClient() throws Exception {
        // The constructor alone is expected to show the splash window that the client updates.
        new ProgressServerSplashWindow(false, new String[] { "Starting" }, null);
        SplashWindow splash = waitForWindow(SplashWindow.class);
        JProgressBar bar = find(splash.getContentPane(), JProgressBar.class, null);
        ProgressServerClientImpl client = new ProgressServerClientImpl(7733);
        client.setPercent(60);
        client.setText("Loading images");
        // The client's updates reach the bar asynchronously, so they are polled for up to 50 × 50
        // ms = 2.5 s.
        for (int i = 0; i < 50 && bar.getValue() != 60; i++) {
            Thread.sleep(50);
        }
        assertEquals(60, bar.getValue());
        assertEquals("Loading images", bar.getString());
        // Finishing from the client is expected to close the splash, polled for in the same way.
        client.finish();
        for (int i = 0; i < 50 && splash.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(splash.isShowing());
    }

    @Test
    public void floatingPaneFollowsTheMouse() throws Exception {
        final JPanel over = new JPanel();
        final JFrame frame = new JFrame();
        final FloatingGlassPane pane = onEdt(() -> {
            FloatingGlassPane p = new FloatingGlassPane(over, 100, Color.BLUE);
            p.getInnerPanel().add(new JLabel("info"));
            frame.getContentPane().add(over);
            frame.setBounds(50, 50, 600, 400);
            frame.setVisible(true);
            return p;
        });
        onEdt(() -> {
            // A mouse move over the covered panel is expected to install and show the pane as the
            // frame's glass pane.
            over.dispatchEvent(new MouseEvent(over, MouseEvent.MOUSE_MOVED, 0, 0, 200, 150, 0, false));
            pane.setMovementAccumulator(0);
            return null;
        });
        assertSame(pane, frame.getGlassPane());
        assertTrue(pane.isVisible());
        Rectangle first = onEdt(() -> { pane.doLayout(); return pane.getInnerPanel().getBounds(); });
        // The inner panel sits 10 px right of the pointer: mouse x 200 gives x 210, and moving to
        // (300, 200) gives x 310.
        assertEquals(210, first.x);
        // The fader's first frame adds a border, so the height is read with the location.
        Rectangle moved = onEdt(() -> { pane.setPoint(new Point(300, 200)); return pane.getInnerPanel().getBounds(); });
        assertEquals(310, moved.x);
        // Vertically the panel ends 10 px above the point: its top is 200 minus its height minus
        // 10.
        assertEquals(200 - moved.height - 10, moved.y);
        onEdt(() -> {
            over.dispatchEvent(new MouseEvent(over, MouseEvent.MOUSE_EXITED, 0, 0, 700, 150, 0, false));
            return null;
        });
        // After the mouse leaves, the fade is given 600 ms; the empty onEdt call then flushes
        // pending event-thread work before the glass pane is checked again.
        Thread.sleep(600);
        onEdt(() -> null);
        assertNotSame(pane, frame.getGlassPane());
        frame.dispose();
    }

    @Test
    public void restorableFrameKeepsItsBounds() throws Exception {
        final Configuration config = new Configuration("melsato");
        final RestorableFrame restorable = new RestorableFrame(config, null, "Opening", "test.bounds", "test.state", 0.5);
        final Rectangle wanted = new Rectangle(120, 80, 400, 300);
        final JFrame frame = onEdt(() -> restorable.getFrame());
        Thread.sleep(300);
        // The window system may still be placing the new frame; the bounds are set once it is done.
        for (int i = 0; i < 30 && !wanted.equals(onEdt(() -> frame.getBounds())); i++) {
            onEdt(() -> { frame.setBounds(wanted); return null; });
            Thread.sleep(200);
        }
        Thread.sleep(300);
        // Closing is expected to store the frame's bounds under the bounds key in the
        // configuration.
        onEdt(() -> { restorable.close(); return null; });
        assertEquals(wanted, config.getRectangle("test.bounds"));
        // A new configuration and a new frame under the same keys are expected to reopen at the
        // stored bounds.
        final RestorableFrame again = new RestorableFrame(new Configuration("melsato"), null, "Opening", "test.bounds", "test.state", 0.5);
        Rectangle bounds = onEdt(() -> again.getFrame().getBounds());
        assertEquals(new Rectangle(120, 80, 400, 300), bounds);
        onEdt(() -> { again.close(); return null; });
    }

    @Test
    public void waiterAndGlassPaneRouteInput() throws Exception {
        final JFrame frame = new JFrame();
        final JButton button = new JButton("Press");
        final List<String> clicks = new ArrayList<String>();
        final Waiter waiter = onEdt(() -> {
            button.addActionListener(e -> clicks.add("pressed"));
            frame.getContentPane().add(button);
            frame.setBounds(0, 0, 300, 200);
            frame.setVisible(true);
            return new Waiter(frame);
        });
        onEdt(() -> { waiter.start(); return null; });
        onEdt(() -> {
            assertTrue(frame.getGlassPane().isVisible());
            // While the waiter runs, the frame's glass pane is visible and shows the wait cursor.
            assertEquals(Cursor.WAIT_CURSOR, frame.getGlassPane().getCursor().getType());
            return null;
        });
        onEdt(() -> { waiter.stop(); return null; });
        onEdt(() -> {
            assertFalse(frame.getGlassPane().isVisible() && frame.getGlassPane().getCursor().getType() == Cursor.WAIT_CURSOR);
            GlassPane glass = new GlassPane(frame);
            frame.setGlassPane(glass);
            glass.setVisible(true);
            glass.setDispatchEventsEnabled(true);
            // Enabling dispatch registers one mouse listener and one motion listener; disabling
            // removes both, leaving zero.
            assertEquals(2, glass.getMouseListeners().length + glass.getMouseMotionListeners().length);
            Point center = new Point(button.getWidth() / 2, button.getHeight() / 2);
            Point inGlass = javax.swing.SwingUtilities.convertPoint(button, center, glass);
            // A point at the button's centre, converted into glass-pane coordinates, must resolve
            // to the button beneath the glass.
            assertSame(button, glass.getDeepestComponent(inGlass));
            glass.setDispatchEventsEnabled(false);
            assertEquals(0, glass.getMouseListeners().length + glass.getMouseMotionListeners().length);
            frame.dispose();
            return null;
        });
    }

    /** One spotlight over the top left corner. */
    static class Spotlights extends AbstractSpotlightModel {
        private boolean enabled;

        public Collection<Area> getSpotlights() {
            // The 100 × 50 spotlight covers the inside button at (10, 10, 80, 30) but not the
            // outside button at x = 200.
            return Collections.singletonList(new Area(new Rectangle(0, 0, 100, 50)));
        }

        public boolean getIsEnabled() {
            return enabled;
        }

        void enable() {
            enabled = true;
            // The update event is what tells the spotlight component that filtering now applies.
            fireIsEnabledUpdated();
        }
    }

    @Test
    public void spotlightPassesClicksOnlyInsideItsSpotlights() throws Exception {
        final JFrame frame = new JFrame();
        final JButton inside = new JButton("in");
        final JButton outside = new JButton("out");
        final List<String> clicks = new ArrayList<String>();
        onEdt(() -> {
            JPanel content = new JPanel(null);
            inside.setBounds(10, 10, 80, 30);
            outside.setBounds(200, 10, 80, 30);
            content.add(inside);
            content.add(outside);
            frame.setContentPane(content);
            frame.setBounds(0, 0, 400, 200);
            inside.addActionListener(e -> clicks.add("in"));
            outside.addActionListener(e -> clicks.add("out"));
            Spotlights model = new Spotlights();
            SpotlightComponent spotlight = new SpotlightComponent(model, content);
            frame.setGlassPane(spotlight);
            spotlight.setVisible(true);
            frame.setVisible(true);
            model.enable();
            // Press, release and click are sent at 5 px into each button, in the spotlight's own
            // coordinates.
            for (JButton button : new JButton[] { inside, outside }) {
                Point p = javax.swing.SwingUtilities.convertPoint(button, 5, 5, spotlight);
                for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                    spotlight.dispatchEvent(new MouseEvent(spotlight, id, 0, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
        frame.dispose();
        // Only the click inside the spotlight reaches its button. The list is already complete
        // here, because the events were handled during the onEdt call.
        assertEquals(Collections.singletonList("in"), clicks);
    }
}
