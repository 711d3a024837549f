package com.melsato.ui.dnd;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * A <code>DropTargetListener</code> implementation for GUI drag-n-drop.
 * It handles <code>DropTargetListener</code> duties.
 *
 * @see javax.swing.JTabbedPane
 */
public class DefaultDropTargetListener
        implements DropTargetListener {

    // mouse motion helper point
    private Point previousLocation =
        new Point();

    /**
     * Constructs a drop target listener.
     */
    public DefaultDropTargetListener() {
    }

    /**
     * Performs any additional main tasks when the dragging enters a component.
     * @param dtde The drag source event that caused the entry
     */
    protected void dragEnterSelf(final DropTargetDragEvent dtde) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging occurs over a component.
     * <p> The default implementation does nothing.</p>
     * @param dtde The drag source event that caused the drag over
     */
    protected void dragOverSelf(final DropTargetDragEvent dtde) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging exits a component.
     * @param dte The drag source event that caused the exit
     */
    protected void dragExitSelf(final DropTargetEvent dte) {
        // sub-classes need to override if needed
    }

    /**
     * Performs any additional main tasks when the dragging ends.
     * @param dtde The drop source event that caused the drag end
     */
    protected void dropSelf(final DropTargetDropEvent dtde) {
        // sub-classes need to override if needed
    }

    /**
     * Is the drop valid.
     * @param inEvent the drag source event
     * @return <code>true</code> when the drag source event is valid
     */
    protected boolean isValidDrop(final DropTargetDragEvent inEvent) {
        // By default every drag is accepted. Override this to reject.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void dragEnter(final DropTargetDragEvent dtde) {
        dragEnterSelf(dtde);
    }

    /**
     * {@inheritDoc}
     */
    public void dragOver(final DropTargetDragEvent dtde) {
        // Re-evaluated only when the pointer moves. Repeats at the same point keep the last accept
        // or reject. The stored point starts at (0,0).
        if (!previousLocation.equals(dtde.getLocation())) {
            if (isValidDrop(dtde)) {
                // Accept with the user's current drop action.
                dtde.acceptDrag(dtde.getDropAction());
            } else {
                dtde.rejectDrag();
            }
            // The hook runs after accept or reject, so a subclass can override the decision.
            dragOverSelf(dtde);
            // store the most recently evaluated mouse drag point
            previousLocation.setLocation(dtde.getLocation());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dropActionChanged(
            final DropTargetDragEvent inDtde) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    public void dragExit(final DropTargetEvent dte) {
        dragExitSelf(dte);
    }

    /**
     * {@inheritDoc}
     */
    public void drop(final DropTargetDropEvent dtde) {
        dropSelf(dtde);
    }
}
