/*
 * Tree model that also registers auxiliary listeners for extra tree notices.
 */
package com.melsato.ui.tree;

import javax.swing.tree.TreeModel;

public interface AuxTreeModel extends TreeModel
{
    void addAuxTreeModelListener(AuxTreeModelListener l);
    void removeAuxTreeModelListener(AuxTreeModelListener l);
}
