/*
 * Turns mouse clicks and the space key on a JList, whose model must hold SelectedItem entries,
 * into toggles of the selected entry's checked state.
 */
package com.melsato.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Toggles the selected check item of a JList on click or space; a shift-click applies the
 * toggled state to all enabled items.
 */
public class CheckListener extends MouseAdapter implements KeyListener {

    private final JList list;

    public CheckListener( JList list ) {
        this.list = list;
    }

    public void mouseClicked( MouseEvent event ) {
        super.mouseClicked( event );

        // Example: shift-clicking an unchecked enabled item checks it, then checks every enabled
        // item. If the clicked item is disabled, it is not toggled, but its current state still
        // spreads to every enabled item.
        if( (MouseEvent.SHIFT_MASK & event.getModifiers()) > 0 ) {
            SelectedItem item = toggleSelection();
            if( item != null ) {
                selectAll( item.isSelected() );
            }
        } else {
            toggleSelection();
        }
    }

    public void keyPressed( KeyEvent e ) {
        if ( e.getKeyChar() == ' ' ) {
            toggleSelection();
        }
    }

    public void keyTyped( KeyEvent e ) {
        // don't care
    }
    public void keyReleased( KeyEvent e ) {
        // don't care
    }

    private SelectedItem getSelectedItem() {
        int index = list.getSelectedIndex();
        // With no list selection there is nothing to toggle, and callers get null.
        if( index < 0 ) {
            return null;
        }
        return ( (SelectedItem) list.getModel().getElementAt( index ) );
    }

    protected SelectedItem toggleSelection() {
        SelectedItem item = getSelectedItem();
        // Disabled items stay unchanged but are still returned.
        if( item != null && item.isEnabled() ) {
            item.invertSelected();
            list.repaint();
        }
        return item;
    }

    private void selectAll( boolean state ) {
        ListModel listModel = list.getModel();

        for( int i = 0; i < listModel.getSize(); i++ ) {
            SelectedItem item = (SelectedItem) listModel.getElementAt( i );
            // Only items that differ from state are inverted, so every enabled item ends at state.
            if( item.isEnabled() && state != item.isSelected() ) {
                item.invertSelected();
            }
        }
        list.repaint();
    }
}
