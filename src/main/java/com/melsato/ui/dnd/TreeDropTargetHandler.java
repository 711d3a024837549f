package com.melsato.ui.dnd;

import javax.swing.tree.TreeNode;

/**
 * Drop handler interface for a tree.
 */
public interface TreeDropTargetHandler {
    /**
     * Gets the tree node that is the current drop target.
     *
     * @return the drop target node
     */
    TreeNode getDropTargetNode();

    /**
     * Indicates whether this drop handler is enabled.
     *
     * @return <code>true</code> when enabled
     */
    boolean isEnabled();

    /**
     * Sets the tree node that is the current drop target.
     */
    void setDropTargetNode(TreeNode inTreeNode);
}
