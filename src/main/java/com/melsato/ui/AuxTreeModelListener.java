/*
 * Tree listener with extra callbacks around batches of changes and for nodes being moved or lazily
 * inserted.
 */
package com.melsato.ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public interface AuxTreeModelListener extends TreeModelListener {

  void batchingStarted();
  void batchingStopped();

  void treeNodesMoving(TreeModelEvent e);
  void lazyTreeNodesInserted(TreeModelEvent e);

}
