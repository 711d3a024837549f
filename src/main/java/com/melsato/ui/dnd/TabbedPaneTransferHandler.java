/*
 * A tabbed-pane handler that accepts every import and leaves the data unchanged.
 */
package com.melsato.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * An overridden, more sophisticated transfer handler specifically
 * created for use with JTabbedPane drag-n-drop.
 *
 * @see com.melsato.ui.dnd.TabbedPaneDropTargetListener
 */
public class TabbedPaneTransferHandler
        extends DndTransferHandler {

    private JTabbedPane mTabbedPane;

    public TabbedPaneTransferHandler(final JTabbedPane inTabbedPane) {
        // The flavor list is empty, but both canImport overloads are overridden, so the inherited
        // flavor matching is never used.
        super(new ArrayList<DataFlavor>());
        mTabbedPane = inTabbedPane;
    }

    public boolean canImport(final JComponent inComp, final DataFlavor[] inFlavors) {
        // Checks against the currently selected tab.
        return canImport(inComp, inFlavors, mTabbedPane.getSelectedIndex());
    }

    public boolean canImport(final JComponent inComp, final DataFlavor[] inTransferFlavors, final int inIndex) {
        // Accepts any component, flavor or index and ignores importEnabled, so importData always
        // reports success.
        return true;
    }

    protected void importDataSelf(Transferable inTransferable, JComponent inReceivingComponent) {

    }
}
