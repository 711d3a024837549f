/*
 * Tests how ActionInfo definitions become Swing actions, how ActionBarFactory lays out button
 * bars, and how the deferred and delegating performers pass events on. Recording subclasses
 * ActionPerformer and keeps the source of each event, so tests can count and identify calls.
 * Whenever Swing components are built or used, the work runs through SwingSupport.onEdt, which
 * returns the lambda's result to the test thread. The focus test shows a real frame and waits for
 * focus, because the delegator only turns on once a field owns focus.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.ui.action.ActionBarFactory;
import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionInfoImpl;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.action.ActionPerformerLater;
import com.melsato.ui.action.ActionPerformerPropertyDelegator;
import com.melsato.ui.action.StandardActions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.Test;

/** Actions made from action infos, their bars, and the delegating performers. */
public class ActionsTest {

    /**
     * Keeps the source of every event it receives, in order, so a test can check how often it
     * fired and for which component.
     */
    static class Recording extends ActionPerformer {
        final List<Object> sources = new ArrayList<Object>();

        Recording(ActionInfo info) {
            super(info);
        }

        public void actionPerformed(ActionEvent e) {
            sources.add(e.getSource());
        }
    }

    @Test
    public void performersFromActionInfos() throws Exception {
        KeyStroke ctrlE = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK);
        // The description argument is a key that resolves to the localized short description, the
        // icon name gives a 16-pixel small icon, and the last argument becomes the mnemonic key.
        ActionInfo info = new ActionInfoImpl(ActionsTest.class, "OK", "action.system.copy.desc", "add", "E", ctrlE, KeyEvent.VK_E);
        Recording action = new Recording(info);
        assertEquals("OK", action.getValue(Action.NAME));
        assertEquals("Copy the system information to the clipboard", action.getValue(Action.SHORT_DESCRIPTION));
        assertEquals(16, ((javax.swing.Icon) action.getValue(Action.SMALL_ICON)).getIconWidth());
        assertEquals(KeyEvent.VK_E, action.getValue(Action.MNEMONIC_KEY));
        JPanel panel = new JPanel();
        // Puts ctrl-E into the panel's WHEN_IN_FOCUSED_WINDOW input map and links it to the action
        // in the panel's action map, so the key works anywhere in the window.
        ActionPerformer.accelerator(panel, action);
        assertSame(action, panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ctrlE)));
        // Stores actions keyed by their ActionInfo, so the info used to build an action finds that
        // action again.
        ActionInfoMap map = new ActionInfoMap(4);
        map.put(action);
        assertSame(action, map.get(info));
        // StandardActions constants carry ready-made property maps, Cancel's name among them.
        assertEquals("Cancel", StandardActions.Cancel.getProperties().get(Action.NAME));
    }

    @Test
    public void barsHoldTheirButtons() throws Exception {
        onEdt(() -> {
            JFrame frame = new JFrame();
            Recording ok = new Recording(StandardActions.Ok);
            Recording cancel = new Recording(StandardActions.Cancel);
            // For OkCancel the factory returns a panel first, then the OK button, which is made
            // the root pane's default button, then the Cancel button.
            Component[] bar = ActionBarFactory.create(ActionBarFactory.BarType.OkCancel, new Action[] { ok, cancel }, frame.getRootPane());
            assertEquals(3, bar.length);
            assertTrue(((JPanel) bar[0]).isAncestorOf(bar[1]));
            assertSame(bar[1], frame.getRootPane().getDefaultButton());
            ((JButton) bar[2]).doClick();
            assertEquals(1, cancel.sources.size());

            Action[] wizard = { new Recording(StandardActions.Back), new Recording(StandardActions.Next),
                    new Recording(StandardActions.Finish), new Recording(StandardActions.Cancel) };
            bar = ActionBarFactory.create(ActionBarFactory.BarType.BackNextFinishCancel, wizard, frame.getRootPane());
            // Four wizard actions give five components, panel included, and the Next button sits
            // at index 2.
            assertEquals(5, bar.length);
            assertEquals("Next", bar[2].getName());
            // Finish shares the cell of Next.
            assertEquals(bar[2].getX(), bar[3].getX());
            frame.dispose();
            return null;
        });
    }

    @Test
    public void laterAndDelegatingPerformers() throws Exception {
        final List<String> later = new ArrayList<String>();
        // actionPerformed does not run actionPerformedLater at once but queues it for later.
        final ActionPerformerLater performer = new ActionPerformerLater(StandardActions.Ok) {
            protected void actionPerformedLater(ActionEvent e) {
                later.add(e.getActionCommand());
            }
        };
        onEdt(() -> {
            performer.actionPerformed(new ActionEvent(this, 0, "go"));
            // Right after the call the list is still empty, because the deferred work is still
            // waiting in the event queue.
            assertTrue(later.isEmpty());
            return null;
        });
        // An empty round trip to the event thread lets the queued call run first, so one command
        // is recorded after it.
        onEdt(() -> null);
        assertEquals(1, later.size());

        onEdt(() -> {
            JPanel parent = new JPanel();
            JTextField field = new JTextField();
            parent.add(field);
            final List<Object> sources = new ArrayList<Object>();
            field.getActionMap().put("OK", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    sources.add(e.getSource());
                }
            });
            // The delegator reads the client property "activeView" from the given component and is
            // turned off while that property is unset.
            ActionPerformerPropertyDelegator delegator = new ActionPerformerPropertyDelegator(StandardActions.Ok,
                    new Component[] { parent }, "activeView");
            assertFalse(delegator.isEnabled());
            parent.putClientProperty("activeView", field);
            assertTrue(delegator.isEnabled());
            // The event is passed to the action stored under "OK" in the active view's action map,
            // with the view as its source rather than the original one.
            delegator.actionPerformed(new ActionEvent(this, 0, "OK"));
            assertEquals(1, sources.size());
            assertSame(field, sources.get(0));
            return null;
        });
    }

    @Test
    public void focusDelegatorForwardsToTheFocusOwnersAction() throws Exception {
        final List<Object> sources = new ArrayList<Object>();
        final JFrame frame = new JFrame();
        final JTextField field = new JTextField(10);
        final ActionPerformerDelegator delegator = onEdt(() -> {
            field.getActionMap().put("OK", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    sources.add(e.getSource());
                }
            });
            frame.getContentPane().add(field);
            frame.pack();
            frame.setVisible(true);
            // This delegator follows the keyboard focus inside the content pane instead of a
            // client property.
            return new ActionPerformerDelegator(StandardActions.Ok, new Component[] { frame.getContentPane() });
        });
        // Focus arrives asynchronously, so the frame is raised and focus requested up to 50 times,
        // 100 ms apart, until the delegator turns on.
        for (int i = 0; i < 50 && !delegator.isEnabled(); i++) {
            onEdt(() -> { frame.toFront(); field.requestFocus(); return null; });
            Thread.sleep(100);
        }
        assertTrue(delegator.isEnabled());
        onEdt(() -> { delegator.actionPerformed(new ActionEvent(this, 0, "OK")); return null; });
        assertEquals(1, sources.size());
        // The forwarded event names the focused field as its source.
        assertSame(field, sources.get(0));
        frame.dispose();
    }
}
