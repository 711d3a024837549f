package com.melsato.ui.term;

import com.melsato.Pair;

/**
 * A half-open range [start, end). For example, start 3 and end 7 cover offsets 3 to 6, which is a
 * length of 4.
 */
public interface Selection
{

   /**
    * Get the selection as a pair with x ranging from 0..getTextLength() and y in the range x+1..getTextLength().
    * <code>
    * The offset of the first (and must-be-selected) character in the selection is x, and the last character of the
    * selection has offset (y-1).  So the length of the selection is y-x.
    * </code>
    *
    * @return the selection as a pair
    */
   Pair<Integer, Integer> getAsPair();

   /**
    * The position after the end of the selection
    *
    * @return the position after the end of the selection
    */
   int getEnd();

   /**
    * The position of the start of the selection
    *
    * @return the position of the start of the selection
    */
   int getStart();

}
