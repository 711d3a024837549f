/*
 * Gives every TermModelListener callback an empty body, so a listener can extend this class and
 * override only the events it needs.
 */
package com.melsato.ui.term;

import com.melsato.Optional;

public class TermModelAdapter implements TermModelListener
{

   @Override
   public void characterDeleted( int offset )
   {
   }


   @Override
   public void characterInserted( int offset, char c, int newCursorPos )
   {
   }


   @Override
   public void cursorMoved( int newCursorPos )
   {
   }


   @Override
   public void selectionChanged( Optional<Selection> newOptSelection )
   {
   }


   @Override
   public void stringInserted( int offset, String s, int newCursorPos )
   {
   }


   @Override
   public void userInputLine( String string )
   {
   }

}
