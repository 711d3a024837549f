/*
 * Tree model listener that also hears of moving nodes, lazy inserts, and batch start and end.
 */
package com.melsato.ui.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public interface AuxTreeModelListener extends TreeModelListener
{
    public void treeNodesMoving(TreeModelEvent e);
    public void lazyTreeNodesInserted(TreeModelEvent e);
    public void batchingStarted();
    public void batchingStopped();
}
