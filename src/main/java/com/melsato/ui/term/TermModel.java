package com.melsato.ui.term;

import com.melsato.Optional;

/**
 * The model of a terminal: its text, cursor position and selection.
 */
public interface TermModel
{


   /**
    * Add a listener to this model
    *
    * @param listener the listener to notify of model events
    */
   void addListener( TermModelListener listener );


   /**
    * Append text
    *
    * @param rawText the text to display
    */
   void appendText( String rawText );


   /**
    * Clear the current selection
    */
   void clearSelection();


   /**
    * Copy the current selection to the clipboard. TermControllerImpl binds this to Meta+C.
    */
   void copySelectionToClipboard();


   /**
    * Move the cursor one character to the left
    */
   void cursorBack();


   /**
    * Move the cursor one character to the right
    */
   void cursorForward();


   /**
    * Get the position of the cursor
    *
    * @return the position of the cursor
    */
   int getCursorPos();


   /**
    * Get the current selection, which is empty when nothing is selected.
    */
   Optional<Selection> getSelection();


   String getText();


   /**
    * Remove the given listener from the list of model event listeners
    *
    * @param listener the listener to remove
    */
   void removeListener( TermModelListener listener );


   /**
    * Set the selection from startOffset up to, but not including endOffset
    *
    * @param startOffset
    * @param endOffset
    */
   void setSelection( int startOffset, int endOffset );


   /**
    * The user has typed the given character
    *
    * @param keyChar the character that the user typed
    */
   void userTyped( char keyChar );


   /**
    * The user has typed the given string
    *
    * @param line the string that the user typed
    */
   void userTyped( String line );


}
