package com.melsato.ui.dnd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A <code>DragSourceListener</code> implementation for GUI drag-n-drop.
 * It handles notifying the default glass pane of movement and carries on
 * the <code>DragSourceListener</code> duties.
 * <p>This class also includes <code>enabled</code> property for determining
 * whether or not DnD is currently in operation.</p>
 */
public class DefaultDragSourceListener
        implements DragSourceListener {

    private DragGlassPane glassPane;
    /**
     * The window's previous glass pane and its visibility are saved at drag start and restored in
     * stopGlassPane.
     */
    private Component oldGlassPane;
    private boolean oldGlassPaneVisible;
    private Window parent;
    // the drag source the overlay listens to while a drag is shown
    private DragSource dragSource;
    // true when drag started
    private boolean dragStarted;
    // mouse motion helper point
    private Point mPreviousLocation =
            new Point();
    // determines if drag-n-drop is enabled
    private static boolean enabled = false;

    /**
     * Constructs a drag source listener without a <code>parent</code>.
     */
    public DefaultDragSourceListener() {
        this.parent = null;
    }

    /**
     * Performs any additional main tasks when the dragging started.
     */
    protected void dragStartedSelf() {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging enters a component.
     * @param dsde The drag source event that caused the entry
     */
    protected void dragEnterSelf(final DragSourceDragEvent dsde) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging occurs over a component.
     * @param dsde The drag source event that caused the drag over
     */
    protected void dragOverSelf(final DragSourceDragEvent dsde) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging exits a component.
     * @param dse The drag source event that caused the exit
     */
    protected void dragExitSelf(final DragSourceEvent dse) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging ends.
     * @param dsde The drag source event that caused the drag end
     */
    protected void dragDropEndSelf(final DragSourceDropEvent dsde) {
        // sub-classes need to override if needed
    }

    /**
     * {@inheritDoc}
     */
    public void dragEnter(final DragSourceDragEvent dsde) {
        // The cursor follows the drop action current at entry.
        setCursor(dsde, dsde.getDropAction());
        dragEnterSelf(dsde);
    }

    /**
     * It's not usually recommended to override this method.
     * Instead, please override {@link #dragOverSelf(java.awt.dnd.DragSourceDragEvent)}.
     * {@inheritDoc}
     */
    public void dragOver(final DragSourceDragEvent dsde) {
        // Repeated events at the same point are skipped. The point is stored only after the hooks
        // run. It starts at (0,0), so a first event exactly there is skipped too.
        if (!mPreviousLocation.equals(dsde.getLocation())) {
            setCursor(dsde, dsde.getDropAction());
            dragOverSelf(dsde);
            // store the most recently evaluated mouse drag point
            mPreviousLocation.setLocation(dsde.getLocation());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dropActionChanged(final DragSourceDragEvent dsde) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    public void dragExit(final DragSourceEvent dse) {
        // Leaving a target always shows the no-drop cursor.
        setCursor(dse, DnDConstants.ACTION_NONE);
        dragExitSelf(dse);
    }

    /**
     * {@inheritDoc}
     */
    public void dragDropEnd(final DragSourceDropEvent dsde) {
        // stop glass pane and image overlay
        if (dragStarted) {
            // The overlay is torn down only if dragStarted was called. The flag is reset so a
            // second end event does nothing.
            stopGlassPane();
            dragStarted = false;
        }
        // The subclass hook runs whether or not a drag was started.
        dragDropEndSelf(dsde);
    }

    /**
     * Notifies this <code>DefaultDragSourceListener</code> that the dragging has started.
     * By calling this method, the <code>DefaultDragSourceListener</code> starts the glass
     * pane overlay and necessary listeners needed to provide feedback to the client about
     * their data being dragged.
     * @param root the top-level container for the drag operation
     * @param dragImage The image that represents the dragged object
     * @param dragSouce the drag source
     * @param transferable the dragged data
     */
    public void dragStarted(final Container root,
                            final Image dragImage,
                            final DragSource dragSouce,
                            final Transferable transferable) {
        // Only JFrame and JDialog roots get an overlay. Any other root clears parent.
        if (root instanceof JFrame) {
            parent = (JFrame) root;
        } else if (root instanceof JDialog) {
            parent = (JDialog) root;
        } else {
            parent = null;
        }
        if (parent != null) {
            startGlassPane(dragImage, dragSouce, transferable);
        }
        // Set even when no overlay was started. stopGlassPane does nothing while parent is null.
        dragStarted = true;
        dragStartedSelf();
    }

    /**
     * The default glass pane should be injected programatically as an
     * overlay for the current top-level component (<code>parent</code>) to
     * provide feedback during drag-n-drop.
     * @param dragImage The image that represents the dragged object
     * @param dragSouce the drag source
     * @param transferable the dragged data
     * @see DragGlassPane
     */
    private void startGlassPane(final Image dragImage,
                                final DragSource dragSouce,
                                final Transferable transferable) {
        // The two branches differ only in the cast to JFrame or JDialog.
        if (parent != null) {
            dragSource = dragSouce;
            if (parent instanceof JFrame) {
                final JFrame parentFrame = (JFrame) parent;
                // Save the current pane and its visibility before replacing it, so the end of the
                // drag can restore both.
                oldGlassPane =
                        parentFrame.getGlassPane();
                if (oldGlassPane != null) {
                    oldGlassPaneVisible =
                            oldGlassPane.isVisible();
                }
                glassPane = new DragGlassPane(parentFrame);
                // The overlay tracks the pointer through drag-source motion events.
                dragSouce.addDragSourceMotionListener(glassPane);
                glassPane.setImage(dragImage);
                parentFrame.setGlassPane(glassPane);
                // The overlay must be visible to paint the dragged image.
                glassPane.setVisible(true);
            } else if (parent instanceof JDialog) {
                final JDialog parentFrame = (JDialog) parent;
                oldGlassPane = parentFrame.getGlassPane();
                if (oldGlassPane != null) {
                    oldGlassPaneVisible =
                            oldGlassPane.isVisible();
                }
                glassPane = new DragGlassPane(parentFrame);
                dragSouce.addDragSourceMotionListener(glassPane);
                glassPane.setImage(dragImage);
                parentFrame.setGlassPane(glassPane);
                glassPane.setVisible(true);
            }
        }
    }

    /**
     * Stops the drag-n-drop glass pane, and original Swing glue is restored.
     * The default glass pane is no longer active and it becomes invisible.
     */
    protected void stopGlassPane() {
        if (parent != null) {
            if (parent instanceof JFrame) {
                final JFrame parentFrame = (JFrame) parent;
                // no longer need the glass pane as top-most mouse event receiver
                parentFrame.setGlassPane(oldGlassPane);
            } else if (parent instanceof JDialog) {
                final JDialog parentFrame = (JDialog) parent;
                // no longer need the glass pane as top-most mouse event receiver
                parentFrame.setGlassPane(oldGlassPane);
            }
            // Restore the visibility captured when the drag started.
            if (oldGlassPane != null) {
                oldGlassPane.setVisible(oldGlassPaneVisible);
            }
            if (dragSource != null) {
                dragSource.removeDragSourceMotionListener(glassPane);
                dragSource = null;
            }
            glassPane = null;
        }
    }

    /**
     * Indicates whether drag-n-drop is enabled.
     * @return <code>true</code> when drag-n-drop is enabled
     */
    public static boolean isEnabled() {
        // Static, so one flag is shared by every listener.
        return enabled;
    }

    /**
     * Turns on (<code>inEnabled</code> is <code>true</code>),
     * or off (<code>inEnabled</code> is <code>false</code>)
     * drag-n-drop.
     * @param inEnabled to turn on drag-n-drop
     */
    public static void setEnabled(final boolean inEnabled) {
        enabled = inEnabled;
    }

    /**
     * Set the current cursor based on the drag action type.
     * @param inEvent the drag source event
     * @param inDropAction The drop action cursor to use
     */
    protected void setCursor(final DragSourceEvent inEvent,
                             final int inDropAction) {
        final Cursor cursor;
        // Any action other than copy, move or link, including ACTION_NONE, shows the no-drop
        // cursor.
        switch (inDropAction) {
            case (DnDConstants.ACTION_COPY):
                cursor = DragSource.DefaultCopyDrop;
                break;
            case (DnDConstants.ACTION_MOVE):
                cursor = DragSource.DefaultMoveDrop;
                break;
            case (DnDConstants.ACTION_LINK):
                cursor = DragSource.DefaultLinkDrop;
                break;
            default:
                cursor = DragSource.DefaultMoveNoDrop;
        }
        inEvent.getDragSourceContext().setCursor(cursor);
    }
}
