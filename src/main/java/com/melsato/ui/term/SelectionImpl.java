/*
 * Holds a selection's start and end offsets in one pair. Equality and hash code both come from
 * that pair, so two selections match exactly when their start and end offsets do.
 */
package com.melsato.ui.term;

import com.melsato.Pair;
import com.melsato.PairImpl;

public final class SelectionImpl implements Selection
{

   private final Pair<Integer, Integer> pair;


   public SelectionImpl( int start, int end )
   {
      pair = new PairImpl<Integer,Integer>( start, end );
   }


   @Override
   public boolean equals( Object obj )
   {
      if ( obj instanceof Selection )
      {
         Selection otherSelection = ( Selection ) obj;
         // Comparing through getAsPair rather than by class lets this equal any Selection
         // implementation with the same offsets.
         return ( pair.equals( otherSelection.getAsPair() ) );
      }
      else
      {
         return false;
      }
   }


   @Override
   public Pair<Integer,Integer> getAsPair()
   {
      return pair;
   }

   @Override
   public int getEnd()
   {
      return pair.getSecond();
   }


   @Override
   public int getStart()
   {
      return pair.getFirst();
   }


   @Override
   public int hashCode()
   {
      return pair.hashCode();
   }


}
