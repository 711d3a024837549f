/*
 * Tests the resource lookup, the desktop browser and a set of small Swing helpers, each checked on
 * hand-made components and events. Dialogs that block the event thread are answered from a second
 * thread, which waits for the window with waitForWindow and then clicks inside onEdt. Focus is
 * granted asynchronously, so focus-dependent steps poll for up to five seconds. A temporary folder
 * supplies the directories and the sound file.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static com.melsato.ui.SwingSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.melsato.DefaultMultiProgressModel;
import com.melsato.MultiProgressListener;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Resources, the desktop browser and the small ui helpers. */
public class HelpersTest {
    /**
     * Gives each test a fresh directory, deleted after the test, for the chooser, the filter and
     * the sound file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resourcesGiveStringsAndIcons() {
        Resources resources = ResourceFactory.get(ResourceFactory.class);
        assertEquals("OK", resources.getString("OK"));
        assertEquals(16, resources.getIcon("add").getIconWidth());
        // A missing key is expected to give a marked-up form of the key, neither null nor an
        // exception.
        assertEquals("[X: no.such.key]", resources.getString("no.such.key"));
        // A missing image still gives a 16-pixel icon, so callers can size their layout without a
        // null check.
        assertEquals(16, resources.getIcon("no-such-image").getIconWidth());
    }

    @Test
    public void browserRejectsBadAddressesAndReportsErrors() throws Exception {
        final DesktopBrowser browser = DesktopBrowser.getInstance();
        // An empty string and a string with spaces must both be rejected, and the exception must
        // carry the exact string passed in.
        for (String bad : new String[] { "", "not a uri" }) {
            try {
                browser.browse(bad);
                fail("browsed " + bad);
            } catch (DesktopBrowser.DesktopBrowserException e) {
                assertEquals(bad, e.getUriString());
            }
        }
        // The address ends in a run of 100 letters, long enough that the message shown below must
        // wrap inside it.
        final DesktopBrowser.DesktopBrowserException error = browser.new DesktopBrowserException("The address could not be opened",
                "http://example.invalid/" + new String(new char[100]).replace('\0', 'a'));
        final List<Object> shown = new ArrayList<Object>();
        // showError shows a dialog on the event thread, so this thread finds it, records its title
        // and message and presses OK. Any failure is stored in the list, which makes the
        // assertions below fail instead of hanging.
        new Thread(() -> {
            try {
                JDialog dialog = waitForWindow(JDialog.class);
                onEdt(() -> {
                    JOptionPane pane = find(dialog, JOptionPane.class, null);
                    shown.add(dialog.getTitle());
                    shown.add(pane.getMessage());
                    find(dialog, AbstractButton.class, "OK").doClick();
                    return null;
                });
            } catch (Exception e) {
                shown.add(e);
            }
        }).start();
        // The assertions read the list as soon as this returns, so they rely on showError not
        // returning until the helper's OK click closes the dialog.
        onEdt(() -> { browser.showError(new JPanel(), error); return null; });
        assertEquals("Browser error", shown.get(0));
        String message = (String) shown.get(1);
        assertTrue(message, message.startsWith("The browser could not be opened: The address could not be opened\nAddress: http://example.invalid/"));
        // A line break between two letters of the long address shows that the message is wrapped
        // inside the address itself.
        assertTrue(message, message.contains("a\na"));
    }

    /** A bean with one bound property. */
    public static class Person extends com.jgoodies.binding.beans.Model {
        /**
         * The constant serves as the property key passed to Rower.
         */
        public enum Property { Name }
        private String name = "Ada";
        public String getName() { return name; }
        /**
         * The change event lets components bound through the presentation model follow the new
         * name.
         */
        public void setName(String name) { String old = this.name; this.name = name; firePropertyChange("name", old, name); }
    }

    @Test
    public void rowerAndButtonGroups() throws Exception {
        onEdt(() -> {
            // Columns are label, gap and field; there are two rows.
            PanelBuilder builder = new PanelBuilder(new FormLayout("p, 4dlu, p", "p, p"));
            Rower rower = new Rower(new PresentationModel<Person>(new Person()), builder, new CellConstraints(),
                    ResourceFactory.get(HelpersTest.class), 1, 3, 1);
            // The first component of the returned row is the label, with its text taken from the
            // resource key.
            Component[] row = rower.add("about.environment.parameter", Person.Property.Name);
            assertEquals("Parameter:", ((JLabel) row[0]).getText());
            assertEquals(3, rower.getRow());

            return null;
        });
        final JPanel panel = new JPanel();
        final ButtonGroupArrows.BenignButtonGroup group = new ButtonGroupArrows.BenignButtonGroup();
        final JRadioButton[] buttons = { new JRadioButton("a", true), new JRadioButton("b"), new JRadioButton("c") };
        final javax.swing.JFrame frame = new javax.swing.JFrame();
        onEdt(() -> {
            for (JRadioButton button : buttons) {
                panel.add(button);
                group.add(button);
            }
            // Clicking b must move the selection off a and make the group report b's model.
            buttons[1].doClick();
            assertFalse(buttons[0].isSelected());
            assertTrue(buttons[1].isSelected());
            assertSame(buttons[1].getModel(), group.getSelection());
            // Arrow-key handling is attached to the group after the buttons are added.
            new ButtonGroupArrows(group);
            frame.getContentPane().add(panel);
            frame.pack();
            frame.setVisible(true);
            return null;
        });
        onEdt(() -> {
            buttons[1].requestFocusInWindow();
            return null;
        });
        // Focus arrives asynchronously, so the loop polls for up to 100 × 50 ms = 5 s before
        // sending the key.
        for (int i = 0; i < 100 && !buttons[1].isFocusOwner(); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            // The key goes to the focused button, as the window system sends it.
            buttons[1].dispatchEvent(new KeyEvent(buttons[1], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
            // Right arrow from b is expected to select c, the next button in the group.
            assertTrue(buttons[2].isSelected());
            assertFalse(buttons[1].isSelected());
            return null;
        });
        // Focus also follows the selection to c, again asynchronously, so it is polled for.
        for (int i = 0; i < 100 && !buttons[2].isFocusOwner(); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            assertTrue(buttons[2].isFocusOwner());
            // Clearing leaves the group with no selection and no button selected.
            group.clearSelection();
            assertNull(group.getSelection());
            assertFalse(buttons[2].isSelected());
            frame.dispose();
            return null;
        });
    }

    /** A selectable list entry. */
    static class Item implements SelectedItem {
        boolean selected;
        public boolean isSelected() { return selected; }
        /**
         * Always enabled, so no item is skipped by the check listener.
         */
        public boolean isEnabled() { return true; }
        public void invertSelected() { selected = !selected; }
    }

    @Test
    public void listsTreesFiltersAndPopups() throws Exception {
        DefaultListModel model = new DefaultListModel();
        Item first = new Item();
        Item second = new Item();
        model.addElement(first);
        model.addElement(second);
        JList list = new JList(model);
        CheckListener check = new CheckListener(list);
        list.setSelectedIndex(0);
        // Both items start unselected; a shift click with the first row selected is expected to
        // mark both of them, not just one.
        check.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.SHIFT_MASK, 1, 1, 1, false));
        assertTrue(first.selected && second.selected);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
        root.add(child);
        child.add(new DefaultMutableTreeNode("leaf"));
        JTree tree = new JTree(root);
        TreeTools.expandAll(tree);
        // Fully expanded, the tree shows root, child and leaf, which is 3 rows; collapsed, only
        // the visible root remains, which is 1 row.
        assertEquals(3, tree.getRowCount());
        TreeTools.collapseAll(tree);
        assertEquals(1, tree.getRowCount());

        FileFilterAdapter filter = new FileFilterAdapter();
        // The extension is added in upper case yet matches "notes.txt", so the test expects
        // matching to ignore case.
        filter.addExtension("TXT");
        assertTrue(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("notes.csv")));
        // Directories are accepted whatever their name, so a chooser using the filter can still
        // navigate.
        assertTrue(filter.accept(folder.getRoot()));

        final List<String> popups = new ArrayList<String>();
        MouseAndPopupAdapter adapter = new MouseAndPopupAdapter() {
            public void popupTrigger(MouseEvent e) { popups.add("popup"); }
        };
        JPanel source = new JPanel();
        // The press is marked as a popup trigger and the releases are not, so exactly one
        // popupTrigger call is expected from the three events.
        adapter.mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, true));
        adapter.mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        adapter.mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        assertEquals(1, popups.size());

        JPanel bordered = new JPanel();
        EmptyBorder border = new EmptyBorder(2, 2, 2, 2);
        bordered.setBorder(border);
        DebugEventListener debug = new DebugEventListener();
        // Entering the panel is expected to swap its border for a ColoredBorder; leaving restores
        // the very same border instance.
        debug.eventDispatched(new MouseEvent(bordered, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertTrue(bordered.getBorder() instanceof ColoredBorder);
        debug.eventDispatched(new MouseEvent(bordered, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
        assertSame(border, bordered.getBorder());
    }

    @Test
    public void fileChooserOpensDirectoriesInsteadOfReturningThem() throws Exception {
        final File sub = folder.newFolder("sub");
        onEdt(() -> {
            FffFileChooser chooser = new FffFileChooser(folder.getRoot());
            chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setSelectedFile(sub);
            // Approving a directory is expected to open it as the current directory rather than
            // return it. Canonical files are compared because the temporary folder may be reached
            // through a link.
            chooser.approveSelection();
            assertEquals(sub.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
            return null;
        });
    }

    @Test
    public void modalModeValidatorAndAudio() throws Exception {
        DefaultMultiProgressModel progress = new DefaultMultiProgressModel();
        final List<MultiProgressListener> added = new ArrayList<MultiProgressListener>();
        DefaultModalModeModel modal = new DefaultModalModeModel(added::add, progress);
        final List<ModalMode> changes = new ArrayList<ModalMode>();
        // Records the mode at each change event, to count the switches into and out of modal mode.
        modal.addListener(e -> changes.add(modal.getMode()));
        Object key = "import";
        modal.goModal(ModalMode.MODAL, key);
        assertSame(key, modal.getModalKey());
        progress.start(key, false);
        progress.finish(key);
        // The return to NOT_MODAL after the keyed progress finishes is awaited for 300 ms. The two
        // recorded changes are the switch into MODAL and the switch back.
        Thread.sleep(300);
        assertEquals(ModalMode.NOT_MODAL, modal.getMode());
        assertEquals(2, changes.size());

        PropertyValidator<String> validator = new PropertyValidator<String>() {
            public ValidationResult validate() {
                ValidationResult result = new ValidationResult();
                // value is the field that validate(String) is expected to fill before calling this
                // method.
                if (value == null || value.isEmpty()) {
                    result.addError("The name is required");
                }
                return result;
            }
        };
        assertTrue(validator.validate("").hasErrors());
        assertFalse(validator.validate("Ada").hasErrors());

        // 8000 zero bytes at 8000 samples per second, 8-bit signed mono, make one second of
        // silence.
        byte[] silence = new byte[8000];
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // Writing through AudioSystem adds the WAVE header, so the file below is a playable clip.
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, wav);
        File file = folder.newFile("beep.wav");
        java.nio.file.Files.write(file.toPath(), wav.toByteArray());
        long start = System.currentTimeMillis();
        new Audio(file.toURI().toURL(), 0f).execute(null);
        // Playing the one-second clip is expected to finish well within five seconds.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
