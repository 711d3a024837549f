package com.melsato.ui.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

/**
 * Extends AbstractTreeModel with a parallel TreeModelListener-type interface to send notice of lazy inserts and
 * move operations.
 *
 */
public abstract class AbstractAuxTreeModel extends AbstractTreeModel implements AuxTreeModel
{
    /**
     * Notify auxiliary listeners that a batching action is starting.  Receiving listeners
     * will know not to update UI until notified that the action is over via fireBatchingStopped().
     */
    protected void fireBatchingStarted()
    {
        for (AuxTreeModelListener listener : getAuxListeners()) {
            listener.batchingStarted();
        }
    }

    /**
     * Notify auxiliary listeners that a batching action is over.
     */
    protected void fireBatchingStopped()
    {
        for (AuxTreeModelListener listener : getAuxListeners()) {
            listener.batchingStopped();
        }
    }

    /**
     * Wraps a single child into one-element arrays so listeners always receive the array form of
     * the event.
     */
    protected void fireChildMoving(TreePath parentPath, int index, Object child)
    {
        fireChildrenMoving(parentPath, new int[]{index}, new Object[]{child});
    }

    protected void fireChildrenMoving(TreePath parentPath, int[] indices, Object[] children)
    {
        AuxTreeModelListener[] treeModelListeners = listeners.getListeners(AuxTreeModelListener.class);
        // The event is only built when at least one auxiliary listener is registered.
        if (treeModelListeners.length > 0) {
            TreeModelEvent e = new TreeModelEvent(this, parentPath, indices, children);
            for (AuxTreeModelListener listener : treeModelListeners) {
                listener.treeNodesMoving(e);
            }
        }
    }

    protected AuxTreeModelListener[] getAuxListeners()
    {
        return listeners.getListeners(AuxTreeModelListener.class);
    }

    public void addAuxTreeModelListener(AuxTreeModelListener listener)
    {
        // The listener is registered twice: here as a plain TreeModelListener so it gets the
        // standard tree events, and below under the auxiliary key for move and batching events.
        addTreeModelListener(listener);
        listeners.add(AuxTreeModelListener.class, listener);
    }

    public void removeAuxTreeModelListener(AuxTreeModelListener listener)
    {
        // Removal mirrors registration; removing only one entry would leave the listener receiving
        // one of the two event streams.
        removeTreeModelListener(listener);
        listeners.remove(AuxTreeModelListener.class, listener);
    }
}
