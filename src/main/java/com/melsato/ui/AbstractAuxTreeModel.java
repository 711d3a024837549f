/*
 * Adds batching and move notifications on top of the tree model base class. Listeners added
 * through addAuxTreeModelListener are kept under the AuxTreeModelListener key of the shared
 * listeners list. The protected fire methods walk that list to call batchingStarted,
 * batchingStopped or treeNodesMoving, and subclasses call them when they begin or end a batch or
 * move children.
 */
package com.melsato.ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

public abstract class AbstractAuxTreeModel extends AbstractTreeModel implements AuxTreeModel {

  protected void fireBatchingStarted() {
    for (AuxTreeModelListener l :  getAuxListeners()) {
      l.batchingStarted();
    }
  }

  protected void fireBatchingStopped() {
    for (AuxTreeModelListener l :  getAuxListeners()) {
      l.batchingStopped();
    }
  }

  /**
   * Wraps the single index and child in one-element arrays, so a one-child move reaches listeners
   * as an ordinary event with one index.
   */
  protected final void fireChildMoving(TreePath parent, int index, Object child) {
    fireChildrenMoving(parent, new int[]{index}, new Object[]{child});
  }
  protected final void fireChildrenMoving(
    TreePath parent, int[] indices, Object[] children) {
    // Guaranteed to return a non-null array
    AuxTreeModelListener[] treeModelListeners = listeners.getListeners(AuxTreeModelListener.class);
    // The event is built only when at least one auxiliary listener exists, so firing with none
    // costs no allocation.
    if( treeModelListeners.length > 0 ) {
      // Lazily create the event:
      final TreeModelEvent e = new TreeModelEvent(
        this, parent, indices, children);
      for( AuxTreeModelListener l : treeModelListeners ) {
          l.treeNodesMoving(e);
      }
    }
  }

  protected final AuxTreeModelListener[] getAuxListeners() {
    return listeners.getListeners(AuxTreeModelListener.class);
  }

  @Override
  public void addAuxTreeModelListener(AuxTreeModelListener l) {
    // The listener is also passed to the base addTreeModelListener, so it is registered for
    // ordinary tree events as well as the auxiliary ones.
    super.addTreeModelListener(l);
    listeners.add(AuxTreeModelListener.class, l);
  }

  @Override
  public void removeAuxTreeModelListener(AuxTreeModelListener l) {
    super.removeTreeModelListener(l);
    listeners.remove(AuxTreeModelListener.class, l);
  }

}
