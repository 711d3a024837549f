/*
 * Tests the standard dialog, the wizard and the message dialog by pressing their buttons and key
 * bindings, checking state between steps. Each step runs inside onEdt, which waits on the event
 * thread, so every assertion sees the finished result of the previous click. A small
 * commit-counting model is attached to each form. It shows whether OK and Finish go through
 * canCommit and commit, and whether cancelling leaves the model untouched.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.clickLater;
import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jgoodies.binding.PresentationModel;
import com.melsato.rochesynth.SynthLookAndFeelRoche;
import com.melsato.ui.action.StandardActions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.synth.SynthLookAndFeel;

import org.junit.Test;

/** Dialogs, the wizard and the message dialogs. */
public class DialogsTest {

    /** A model that counts its commits and can refuse them. */
    static class Model extends PresentationModel<Object> implements Commitable {
        /**
         * Counts commit calls; the first test expects exactly one even though OK is pressed twice.
         */
        int commits;
        /**
         * Read by canCommit; the test flips it between clicks to check that OK asks before
         * committing.
         */
        boolean allowed = true;

        /**
         * The bean is an empty panel because the tests bind no properties, they only watch
         * commits.
         */
        Model() {
            super(new JPanel());
        }

        public boolean canCommit() { return allowed; }
        public void commit() { commits++; }
    }

    @Test
    public void okCommitsAndEscapeCancels() throws Exception {
        final JFrame owner = new JFrame();
        final Model model = new Model();
        final StandardDialog dialog = onEdt(() -> {
            // The cast selects the Window constructor overload; the second dialog below passes the
            // frame directly, so both constructors are covered.
            StandardDialog d = new StandardDialog((Window) owner, "Settings", false);
            // A fresh dialog is expected to carry three dialog actions before any form is added.
            assertEquals(3, d.getDialogActions().size());
            // Attaching the model lets the OK button consult canCommit and call commit.
            d.addForm(new JPanel(), model);
            d.setVisible(true);
            return d;
        });
        onEdt(() -> {
            // With the model refusing, OK must leave the dialog open and must not call commit.
            model.allowed = false;
            find(dialog, JButton.class, "OK").doClick();
            assertTrue(dialog.isShowing());
            return null;
        });
        onEdt(() -> {
            model.allowed = true;
            find(dialog, JButton.class, "OK").doClick();
            return null;
        });
        // One commit, not two: the refused click earlier did not reach commit.
        assertEquals(1, model.commits);
        assertTrue(dialog.isCommitted());
        assertFalse(dialog.isShowing());

        final Model untouched = new Model();
        final StandardDialog other = onEdt(() -> {
            StandardDialog d = new StandardDialog(owner, "Other", false);
            d.addForm(new JPanel(), untouched);
            d.setVisible(true);
            return d;
        });
        onEdt(() -> {
            JComponent content = (JComponent) other.getContentPane();
            // The action bound to Escape is looked up in the ancestor-of-focused map and run
            // directly, as a key press would run it, without needing keyboard focus.
            Object key = content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ESCAPE"));
            content.getActionMap().get(key).actionPerformed(new ActionEvent(content, 0, "cancel"));
            return null;
        });
        // Escape closes the dialog without committing, so the model's count stays at zero.
        assertFalse(other.isShowing());
        assertFalse(other.isCommitted());
        assertEquals(0, untouched.commits);
        owner.dispose();
    }

    @Test
    public void wizardGoesBackNextAndFinishes() throws Exception {
        final StandardWizard wizard = onEdt(() -> {
            // Three pages give a first, a middle and a last page, so Back, Next and Finish can
            // each be checked.
            StandardWizard w = new StandardWizard(new JFrame(), "Setup", false);
            for (int i = 0; i < 3; i++) {
                w.addForm(new JPanel(), new Model());
            }
            w.setVisible(true);
            return w;
        });
        final JButton back = wizard.getButton(StandardWizard.ButtonTypes.Back);
        final JButton next = wizard.getButton(StandardWizard.ButtonTypes.Next);
        final JButton finish = wizard.getButton(StandardWizard.ButtonTypes.Finish);
        // The wizard opens on page 0, where Back is disabled.
        assertEquals(0, (int) onEdt(() -> wizard.getCurrentPageIndex()));
        assertFalse(back.isEnabled());
        assertEquals(1, (int) onEdt(() -> { next.doClick(); return wizard.getCurrentPageIndex(); }));
        assertEquals(0, (int) onEdt(() -> { back.doClick(); return wizard.getCurrentPageIndex(); }));
        onEdt(() -> { next.doClick(); return null; });
        // After two Next clicks from page 0 the wizard is on page 2, the last of the three.
        assertEquals(2, (int) onEdt(() -> { next.doClick(); return wizard.getCurrentPageIndex(); }));
        // On the last page Finish replaces Next.
        assertTrue(finish.isVisible());
        assertFalse(next.isVisible());
        onEdt(() -> { finish.doClick(); return null; });
        assertTrue(wizard.isCommitted());
        assertFalse(wizard.isShowing());
    }

    @Test
    public void multiMessageDialogUnderTheLookAndFeel() throws Exception {
        SynthLookAndFeelRoche.init();
        try {
            assertTrue(UIManager.getLookAndFeel() instanceof SynthLookAndFeel);
            // The clicking thread must start first, because showConfirmDialog below returns only
            // once a button is pressed; the thread waits for the dialog and then presses No.
            clickLater("No");
            int answer = new MultiMessageDialog().showConfirmDialog(null, "Delete the runs?", "These runs:",
                    new String[] { "run 1", "run 2" }, "Confirm", JOptionPane.YES_NO_OPTION);
            assertEquals(JOptionPane.NO_OPTION, answer);
        } finally {
            // Metal is restored in finally so later tests do not run under the Synth look and
            // feel, even when an assertion fails.
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
        // The line width given to the constructor is reported back unchanged.
        assertEquals(40, new JWrappedOptionPane(40).getMaxCharactersPerLineCount());
        assertEquals("OK", StandardActions.Ok.getProperties().get(javax.swing.Action.NAME));
    }
}
