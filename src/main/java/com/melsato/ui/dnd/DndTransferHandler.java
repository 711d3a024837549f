package com.melsato.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides the hooking necessary to import data into a swing component.
 * It automatically does simple flavor matching.  It has two extension points:
 * <ul>
 *     <li>{@link #isImportEnabled()} and {@link #setImportEnabled(boolean)} - turns imports on or off</li>
 *     <li>{@link #importDataSelf(java.awt.datatransfer.Transferable, javax.swing.JComponent)} - import the data</li>
 * </ul>
 */
public class DndTransferHandler
        extends TransferHandler {

    private static final Log log =
            LogFactory.getLog(DndTransferHandler.class);
    // accepted flavors
    private List<DataFlavor> flavors =
            new ArrayList<DataFlavor>();
    // set to true to turn on import transfers
    private boolean importEnabled =
            false;

    /**
     * Every constructor copies the flavors into this handler's own list. A null list or array
     * throws NullPointerException.
     */
    public DndTransferHandler(final List<DataFlavor> inFlavors) {
        flavors.addAll(inFlavors);
        init();
    }

    public DndTransferHandler(final DataFlavor inFlavor) {
        flavors.add(inFlavor);
        init();
    }

    public DndTransferHandler(final DataFlavor[] inFlavors) {
        for (DataFlavor flavor : inFlavors) {
            flavors.add(flavor);
        }
        init();
    }

    public DndTransferHandler(final String inProperty,
                              final List<DataFlavor> inFlavors) {
        super(inProperty);
        flavors.addAll(inFlavors);
        init();
    }

    /**
     * Imports start enabled for every constructor.
     */
    private void init() {
        setImportEnabled(true);
    }

    /**
     * Checks to see if the data can be imported.
     * The checks are done as follows:
     * <ol>
     *     <li>imports enabled?</li>
     *     <li>match data flavors?</li>
     * </ol>
     * @param comp The component checked for importing data
     * @param transferFlavors possible data flavors for the
     * transferable being imported
     * @return <code>true</code> if the component can accept
     * drops of the indicated DataFlavors
     */
    public boolean canImport(final JComponent comp,
                             final DataFlavor[] transferFlavors) {
        // Importing is allowed when enabled and when at least one offered flavor equals an
        // accepted one. An empty offered array gives false.
        boolean canImport = false;
        if (importEnabled) {
            for (DataFlavor transferFlavor : transferFlavors) {
                canImport = flavors.contains(transferFlavor);
                // Stop at the first match, so a later non-match cannot reset the result.
                if (canImport) {
                    break;
                }
            }
        }
        return canImport;
    }

    /**
     * Imports the <code>inTransferable</code> to the <code>inComponent</code>
     * by calling the {@link #importDataSelf(java.awt.datatransfer.Transferable, javax.swing.JComponent)}
     * method.  If an exception is thrown, the failure is logged and returns <code>false</code>,
     * otherwise <code>true</code> is returned.
     *
     * @param inComponent Component of the data
     * @param inTransferable Data being imported
     * @return <code>true</code> if the data was imported without an exception, else <code>false</code>
     */
    public boolean importData(final JComponent inComponent,
                              final Transferable inTransferable) {
        boolean success = false;

        // Checked again here, through any subclass override, so a disabled handler or an unmatched
        // flavor returns false without calling importDataSelf.
        if (!canImport(inComponent,
                       inTransferable.getTransferDataFlavors())) {
            success = false;
        } else {
            try {
                // Any exception from the hook is logged and gives false. The default hook does
                // nothing, so a permitted import returns true.
                importDataSelf(inTransferable, inComponent);
                success = true;
            } catch (Exception inException) {
                log.error(inException);
                success = false;
            }
        }
        return success;
    }

    /**
     * Sub-classes need to implement this method for importing the transferable's data.
     * @param inTransferable Data being imported
     * @param inReceivingComponent Component of the data being imported
     */
    protected void importDataSelf(final Transferable inTransferable,
                                  final JComponent inReceivingComponent) {
        // sub-classes can override
    }

    /**
     * Indicates whether imports are enabled. They are turned on
     * upon instantiation.
     * @return <code>true</code> when imports are enabled
     */
    public boolean isImportEnabled() {
        return importEnabled;
    }

    /**
     * Turns on (<code>importEnabled</code> is <code>true</code>),
     * or off (<code>importEnabled</code> is <code>false</code>)
     * imports.
     * @param importEnabled to turn on imports
     */
    public void setImportEnabled(final boolean importEnabled) {
        this.importEnabled = importEnabled;
    }

}
