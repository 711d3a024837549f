package com.melsato.ui.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.TransferHandler;

/**
 * A <code>DropTargetListener</code> implementation for GUI drag-n-drop on
 * tabbed pane.
 * @see javax.swing.JTabbedPane
 */
public class TabbedPaneDropTargetListener
        extends DefaultDropTargetListener {
    /**
     * One-shot 1 s timer. When a drag rests over another tab that can import, that tab is
     * selected.
     */
    private final Timer switchTabTimer;
    // hover tab index
    private int hoverTab = -1;
    // tab component
    private JTabbedPane mTabbedPane;

    private class SwitchTabListener
            implements ActionListener {

        public void actionPerformed(final ActionEvent e) {
            // hoverTab is -1 when no switch is pending.
            if (hoverTab >= 0) {
                mTabbedPane.setSelectedIndex(hoverTab);
                mTabbedPane.repaint(mTabbedPane.getBounds());
            } else {
                assert false
                        : "hoverTab not set, timer should have been stopped";
            }
        }
    }

    /**
     * Constructs a tabbed pane drop target listener.
     * @param inTabbedPane the tabbed pane
     */
    public TabbedPaneDropTargetListener(final JTabbedPane inTabbedPane) {
        switchTabTimer =
                new Timer(1000, new TabbedPaneDropTargetListener.SwitchTabListener());
        // Fires once per restart.
        switchTabTimer.setRepeats(false);
        mTabbedPane =
                inTabbedPane;
        final TransferHandler handler =
                mTabbedPane.getTransferHandler();
        // Installs TabbedPaneTransferHandler only if the pane has no handler. With any other
        // handler, dragOverSelf never arms the timer.
        if (handler == null) {
            mTabbedPane.setTransferHandler(
                    new TabbedPaneTransferHandler(mTabbedPane));
        }
    }

    /**
     * Stops the hover tab timer.
     */
    private void stopSwitchTabTimer() {
        if (switchTabTimer.isRunning()) {
            switchTabTimer.stop();
            // hoverTab is cleared only while the timer is running. After the timer fires, it keeps
            // the last tab.
            hoverTab = -1;
        }
    }

    /**
     * Performs any additional main tasks when the dragging exits a component.
     * @param dte The drag source event that caused the exit
     */
    protected void dragExitSelf(final DropTargetEvent dte) {
        super.dragExitSelf(dte);
        stopSwitchTabTimer();
    }

    /**
     * Performs any additional main tasks when the dragging ends.
     * @param dtde The drop source event that caused the drag end
     */
    protected void dropSelf(final DropTargetDropEvent dtde) {
        super.dropSelf(dtde);
        stopSwitchTabTimer();
    }

    /**
     * {@inheritDoc}
     */
    public void dragEnterSelf(final DropTargetDragEvent inDtde) {
        // Entry is accepted without consulting isValidDrop.
        inDtde.acceptDrag(inDtde.getDropAction());
    }

    /**
     * {@inheritDoc}
     */
    public void dragOverSelf(final DropTargetDragEvent inDtde) {
        // Overrides the accept made in dragOver. The pane itself takes no drop and only uses
        // hovering to switch tabs.
        inDtde.rejectDrag();
        final Point p = inDtde.getLocation();
        final int tab =
                mTabbedPane.getUI().tabForCoordinate(mTabbedPane,
                                                    p.x,
                                                    p.y);
        // check hovering tab
        if (tab != -1
                && tab != mTabbedPane.getSelectedIndex()) {
            final Component comp =
                    mTabbedPane.getComponentAt(tab);
            // Tab components must be JComponents, or this cast throws ClassCastException.
            final JComponent jComponent =
                    (JComponent) comp;
            final TransferHandler handler =
                    mTabbedPane.getTransferHandler();
            if (handler instanceof TabbedPaneTransferHandler) {
                final TabbedPaneTransferHandler tabbedPaneTransferHandler =
                        (TabbedPaneTransferHandler) handler;
                if (tabbedPaneTransferHandler.canImport(
                        jComponent,
                        inDtde.getCurrentDataFlavors(),
                        tab)) {
                    hoverTab = tab;
                    // Every pointer move over the tab restarts the count, so the switch happens
                    // only after the pointer rests for 1 s.
                    switchTabTimer.restart();
                }
            }
        } else {
            stopSwitchTabTimer();
        }
    }
}
