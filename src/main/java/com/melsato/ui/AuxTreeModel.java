/*
 * Tree model that also accepts listeners for batching and move notifications.
 */
package com.melsato.ui;

import javax.swing.tree.TreeModel;

public interface AuxTreeModel extends TreeModel {
  void addAuxTreeModelListener( AuxTreeModelListener l );
  void removeAuxTreeModelListener( AuxTreeModelListener l );
}
