/*
 * Turns terminal key and mouse input into calls on a TermModel. The constructor builds a map from
 * KeyStroke to Runnable once: Meta+V pastes, Meta+C copies, and the left and right arrows move the
 * cursor. Keys typed without Meta go to the model as characters. A mouse press records an anchor
 * offset; a drag or release records the other end and pushes the selection to the model in
 * start-to-end order.
 */
package com.melsato.ui.term;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TermControllerImpl implements TermController
{
   private static final Log LOG = LogFactory.getLog( TermControllerImpl.class );

   /**
    * Only keystrokes present here are acted on by keyPressed; everything else is ignored there.
    */
   private final Map<KeyStroke, Runnable> actionMap;
   private final TermModel model;

   /**
    * Press anchor and drag/release end. Either one may be the smaller, and updateSelection puts
    * them in order.
    */
   private int selectionEndPos;
   private int selectionStartPos;

   private final class Copy implements Runnable
   {
      @Override
      public void run()
      {
         model.copySelectionToClipboard();
      }
   }

   private final class CursorLeft implements Runnable
   {
      @Override
      public void run()
      {
         model.cursorBack();
      }
   }

   private final class CursorRight implements Runnable
   {
      @Override
      public void run()
      {
         model.cursorForward();
      }
   }

   private final class Paste implements Runnable
   {
      @Override
      public void run()
      {
         // Reads the clipboard and gives its text to the model as typed input. Contents that are
         // not available as a string are not pasted.
         Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
         Transferable contents = clip.getContents( this );
         try {
            String pasteStr = ( String )
                  contents.getTransferData( DataFlavor.stringFlavor );
            model.userTyped(pasteStr);
         } catch (UnsupportedFlavorException e) {
         } catch (IOException e) {
            LOG.warn( "I/O exception while trying to paste from clipboard", e );
         }
      }
   }

   public TermControllerImpl( TermModel model )
   {
      this.model = model;
      this.actionMap = makeActionMap();
   }


   private Runnable getRunner( KeyStroke ks )
   {
      assert actionMap.containsKey( ks );
      return actionMap.get( ks );
   }


   private boolean isAction( KeyStroke ks )
   {
      return actionMap.containsKey( ks );
   }


   private Map<KeyStroke, Runnable>makeActionMap()
   {
      Map<KeyStroke, Runnable> actionMap = new HashMap<KeyStroke, Runnable>();
      putAction( actionMap, InputEvent.META_MASK, KeyEvent.VK_V, new Paste() );
      putAction( actionMap, InputEvent.META_MASK, KeyEvent.VK_C, new Copy() );
      putAction( actionMap, KeyEvent.VK_LEFT, new CursorLeft() );
      putAction( actionMap, KeyEvent.VK_RIGHT, new CursorRight() );
      return actionMap;
   }


   /**
    * KeyStroke.getKeyStroke takes the key code first and the modifiers second, the reverse of this
    * method's parameter order.
    */
   private void putAction( Map<KeyStroke, Runnable> actionMap, int modifiers, int keyCode, Runnable runner )
   {
      // For example, KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.META_MASK );
      KeyStroke ks = KeyStroke.getKeyStroke( keyCode, modifiers );
      LOG.debug( ks );
      actionMap.put( ks, runner );
   }


   private void putAction( Map<KeyStroke, Runnable> actionMap, int keyCode, Runnable runner )
   {
      putAction( actionMap, 0, keyCode, runner );
   }


   private void updateSelection()
   {
      // A press and release at the same offset, say 7 and 7, is a plain click and clears the
      // selection.
      if ( selectionStartPos == selectionEndPos )
      {
         model.clearSelection();
      }
      else
      {
         // Dragging backwards from 12 to 5 still sets the selection as 5 up to, but not including,
         // 12.
         model.setSelection(Math.min(selectionStartPos, selectionEndPos),
                            Math.max(selectionStartPos, selectionEndPos));
      }
   }


   @Override
   public void keyPressed( KeyStroke ks )
   {
      LOG.debug( ks );
      if ( isAction( ks ) )
      {
         getRunner( ks ).run();
      }
   }


   @Override
   public void keyTyped( KeyStroke ks )
   {
      LOG.debug( ks );

      // Keystrokes carrying Meta are left to keyPressed, so Meta+V or Meta+C never also inserts a
      // character.
      if ( ( ks.getModifiers() & InputEvent.META_MASK ) != InputEvent.META_MASK )
      {
         // We can record this event
         model.userTyped(ks.getKeyChar());
      }
   }


   @Override
   public void mouseDragged( int offP )
   {
      selectionEndPos = offP;
      updateSelection();
   }


   @Override
   public void mousePressed( int offP )
   {
      // Only records the anchor; the model's selection is unchanged until a drag or release.
      selectionStartPos = offP;
   }


   @Override
   public void mouseReleased( int offP )
   {
      selectionEndPos = offP;
      updateSelection();
   }

}
