/*
 * Tests the Roche layout builders, the auxiliary tree model's events, the animated split mover,
 * and the drag-and-drop transfer handlers, glass pane and tab-hover listener. Each test is
 * independent. Tests that need real layout or timing show a frame, build on the event thread
 * through onEdt, and sleep so animations or timers can finish before checking state on that
 * thread. The tree test uses a minimal model whose move fires batch start, move and batch stop,
 * which the listener records in order.
 */
package com.melsato.ui;

import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.melsato.roche.RocheBuilder;
import com.melsato.roche.RocheMeasures;
import com.melsato.ui.animation.SplitMover;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.ComponentBuilder;
import com.melsato.ui.dnd.DefaultDragSourceListener;
import com.melsato.ui.dnd.DndTransferHandler;
import com.melsato.ui.dnd.DndTreeTransferHandler;
import com.melsato.ui.dnd.DragGlassPane;
import com.melsato.ui.dnd.TabbedPaneDropTargetListener;
import com.melsato.ui.tree.AbstractAuxTreeModel;
import com.melsato.ui.tree.AuxTreeModelListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Builders, the auxiliary tree model, the split mover and drag and drop. */
public class BuildersTreeDndTest {

    @Test
    public void buildersBuildOnceOnRocheMeasures() throws Exception {
        // Unit tokens are turned into plain numbers and the other specs are left alone: BRU
        // becomes 8 and (B/2)RU becomes 4.
        assertEquals("8, 4dlu, p", RocheMeasures.convert("BRU, 4dlu, p"));
        assertEquals("left:4:grow", RocheMeasures.convert("left:(B/2)RU:grow"));
        // The subclass supplies column and row specs, which go through RocheMeasures, and populate
        // places components by cell constraints.
        RocheBuilder builder = new RocheBuilder() {
            protected String[] getLayoutSpecs() {
                return new String[] { "ARU, p", "p" };
            }
            protected PanelBuilder populate(PanelBuilder panel, CellConstraints cc) throws BuilderException {
                panel.add(new JLabel("Run"), cc.xy(2, 1));
                return panel;
            }
        };
        JPanel panel = (JPanel) builder.get();
        // get builds the panel once and returns the same instance after that.
        assertSame(panel, builder.get());
        assertEquals("Run", ((JLabel) panel.getComponent(0)).getText());
        assertTrue(panel.getPreferredSize().width >= 64);
        assertTrue(new ComponentBuilder().get() != null);
    }

    /**
     * A one-level tree: "root" has a single child "child". The == checks work because the same
     * interned literals are handed back to the model.
     */
    static class Model extends AbstractAuxTreeModel {
        public Object getRoot() { return "root"; }
        public Object getChild(Object parent, int index) { return "child"; }
        public int getChildCount(Object parent) { return parent == "root" ? 1 : 0; }
        public boolean isLeaf(Object node) { return node != "root"; }
        public void valueForPathChanged(TreePath path, Object newValue) { }
        public int getIndexOfChild(Object parent, Object child) { return 0; }

        /**
         * The events come in this order: batching started, the move of child at index 0 under
         * root, then batching stopped.
         */
        void move() {
            fireBatchingStarted();
            fireChildMoving(new TreePath("root"), 0, "child");
            fireBatchingStopped();
        }
    }

    @Test
    public void auxTreeModelTellsOfMovesAndBatches() {
        final List<String> events = new ArrayList<String>();
        Model model = new Model();
        model.addAuxTreeModelListener(new AuxTreeModelListener() {
            // Each move event is written down with its first child and index, so the order and
            // contents can be compared as a single string.
            public void treeNodesMoving(TreeModelEvent e) { events.add("moving " + e.getChildren()[0] + " at " + e.getChildIndices()[0]); }
            public void lazyTreeNodesInserted(TreeModelEvent e) { }
            public void batchingStarted() { events.add("start"); }
            public void batchingStopped() { events.add("stop"); }
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { }
        });
        model.move();
        assertEquals("[start, moving child at 0, stop]", events.toString());
    }

    @Test
    public void splitMoverBouncesTheDividerAway() throws Exception {
        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel());
        final JFrame frame = new JFrame();
        final SplitMover mover = onEdt(() -> {
            frame.getContentPane().add(split);
            frame.setBounds(0, 0, 400, 200);
            frame.setVisible(true);
            split.setDividerLocation(100);
            // The mover controls the right component and uses 0.3 as the divider proportion when
            // that component is shown.
            return new SplitMover(split, "right", 0.3);
        });
        final List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
        // Records whether each divider change happens on the event thread; the check after the
        // animations expects no false entry.
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        // Hiding animates the divider past 300 in the 400-wide frame and hides the right
        // component; the sleep lets the animation end.
        mover.setVisible(false);
        Thread.sleep(1500);
        onEdt(() -> {
            assertFalse(split.getRightComponent().isVisible());
            assertTrue(split.getDividerLocation() > 300);
            return null;
        });
        mover.setVisible(true);
        Thread.sleep(1500);
        onEdt(() -> {
            assertTrue(split.getRightComponent().isVisible());
            // Shown again, the divider comes back to 0.3 of the width minus the divider size, give
            // or take 3 pixels.
            assertEquals(0.3 * (split.getWidth() - split.getDividerSize()), split.getDividerLocation(), 3);
            return null;
        });
        assertFalse(onEventThread.contains(false));
        frame.dispose();
    }

    @Test
    public void transferHandlersAndDragFeedback() throws Exception {
        DndTransferHandler handler = new DndTransferHandler(DataFlavor.stringFlavor);
        JPanel target = new JPanel();
        // A string transfer is accepted, but a list of flavors holding only the image flavor is
        // refused.
        assertTrue(handler.importData(target, new StringSelection("x")));
        assertFalse(handler.canImport(target, new DataFlavor[] { DataFlavor.imageFlavor }));
        DndTreeTransferHandler tree = new DndTreeTransferHandler(DataFlavor.stringFlavor);
        tree.setEnabled(false);
        // While the tree handler is turned off it refuses even the string flavor it was built for.
        assertFalse(tree.canImport(target, new DataFlavor[] { DataFlavor.stringFlavor }));
        tree.setEnabled(true);
        assertTrue(tree.isEnabled());

        final List<Rectangle> repaints = new ArrayList<Rectangle>();
        final JFrame frame = new JFrame();
        // repaint is overridden to record the regions the glass pane asks to repaint, without
        // painting anything.
        DragGlassPane glass = new DragGlassPane(frame) {
            public void repaint(int x, int y, int width, int height) {
                repaints.add(new Rectangle(x, y, width, height));
            }
        };
        glass.setImage(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB));
        glass.setPoint(new Point(100, 50));
        glass.setPoint(new Point(130, 60));
        // With a 20×10 image, the point (100,50) gives the region at (110,45).
        assertEquals(new Rectangle(110, 45, 20, 10), repaints.get(0));
        // Moving to (130,60) first repaints the old region at (110,45) and then the new one at
        // (140,55), so no trace of the image is left behind.
        assertEquals(new Rectangle(110, 45, 20, 10), repaints.get(1));
        assertEquals(new Rectangle(140, 55, 20, 10), repaints.get(2));

        DefaultDragSourceListener source = new DefaultDragSourceListener();
        // Starting a drag puts a DragGlassPane on the frame and shows it.
        source.dragStarted(frame, new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), DragSource.getDefaultDragSource(), new StringSelection("x"));
        assertTrue(frame.getGlassPane() instanceof DragGlassPane);
        assertTrue(frame.getGlassPane().isVisible());
    }

    @Test
    public void hoveringOverATabSelectsIt() throws Exception {
        final JTabbedPane tabs = new JTabbedPane();
        final JFrame frame = new JFrame();
        final TabbedPaneDropTargetListener listener = onEdt(() -> {
            tabs.addTab("one", new JPanel());
            tabs.addTab("two", new JPanel());
            frame.getContentPane().add(tabs);
            frame.setBounds(0, 0, 300, 200);
            frame.setVisible(true);
            return new TabbedPaneDropTargetListener(tabs);
        });
        onEdt(() -> {
            Rectangle second = tabs.getBoundsAt(1);
            DropTarget dropTarget = new DropTarget(tabs, listener);
            // A drag over the second tab is simulated just inside that tab's bounds.
            listener.dragOver(new DropTargetDragEvent(dropTarget.getDropTargetContext(),
                    new Point(second.x + 5, second.y + 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
            return null;
        });
        // The tab is not selected at once; it is selected only after the hover has lasted a while,
        // and the test waits 1400 ms before checking.
        assertEquals(0, tabs.getSelectedIndex());
        Thread.sleep(1400);
        assertEquals(1, (int) onEdt(() -> tabs.getSelectedIndex()));
        frame.dispose();
    }
}
