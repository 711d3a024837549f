/*
 * Adds a tree drop-target node to the flavor-matching transfer handler. It maps the tree handler's
 * enabled flag onto the inherited import flag.
 */
package com.melsato.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Adds a current drop-target node. Enabled is the importEnabled flag that canImport checks.
 */
public class DndTreeTransferHandler
        extends DndTransferHandler
        implements TreeDropTargetHandler {

    /**
     * Package-private and null until setDropTargetNode is called. The handler stores the node but
     * never reads it.
     */
    TreeNode dropTargetNode = null;

    public DndTreeTransferHandler(final List<DataFlavor> inFlavors) {
        super(inFlavors);
    }

    public DndTreeTransferHandler(final DataFlavor inFlavor) {
        super(inFlavor);
    }

    public DndTreeTransferHandler(final DataFlavor[] inFlavors) {
        super(inFlavors);
    }

    public DndTreeTransferHandler(final String inProperty,
                                  final List<DataFlavor> inFlavors) {
        super(inProperty, inFlavors);
    }

    public void setDropTargetNode(final TreeNode inNode) {
        dropTargetNode = inNode;
    }

    public TreeNode getDropTargetNode() {
        return dropTargetNode;
    }

    /**
     * Returning false here means canImport rejects every flavor and importData returns false.
     */
    public boolean isEnabled() {
        return isImportEnabled();
    }
    
    public void setEnabled(final boolean enabled) {
        setImportEnabled(enabled);
    }
}
