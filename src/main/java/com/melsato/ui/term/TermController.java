package com.melsato.ui.term;

import javax.swing.KeyStroke;

/**
 * The interface to an object that controls a terminal.  Aspects of the controller include
 * key presses and selection movement.
 */
public interface TermController
{

   /**
    * A key has been pressed in the terminal. TermControllerImpl runs the action bound to that
    * exact key and modifier combination, if there is one.
    */
   void keyPressed( KeyStroke ks );

   /**
    * A key has been typed in the terminal. The key may or may not represent a printable character. Normally we
    * inject the appropriate character into our raw data.
    *
    * @param ks the key typed
    */
   void keyTyped( KeyStroke ks );

   /**
    * The mouse has been dragging within the terminal. If needed the selection will be updated.
    *
    * @param offP the position within the terminal
    */
   void mouseDragged( int offP );

   /**
    * The mouse has been pressed within the terminal.
    *
    * @param offP the position within the terminal
    */
   void mousePressed( int offP );

   /**
    * The mouse has been released within the terminal. If needed the selection will be updated.
    *
    * @param offP the position within the terminal
    */
   void mouseReleased( int offP );

}
