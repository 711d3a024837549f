/*
 * Keeps TreeModelListeners in an EventListenerList under the TreeModelListener class, so a
 * subclass that fires events must look them up under that same class; the tree content itself is
 * left to subclasses.
 */
package com.melsato.ui.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Keeps the listeners of a tree model.
 */
public abstract class AbstractTreeModel implements TreeModel
{
    protected EventListenerList listeners = new EventListenerList();

    public void addTreeModelListener(TreeModelListener listener)
    {
        listeners.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        listeners.remove(TreeModelListener.class, listener);
    }

}
