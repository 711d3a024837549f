package com.melsato;

/**
 * A visitor for an Either.
 * 
 */
public interface EitherVisitor<LT, RT, ReturnT> {

    /**
     * Both methods return ReturnT, so either side yields the same result type.
     */
    ReturnT visitLeft(Left<LT, RT> left);

    ReturnT visitRight(Right<LT, RT> right);
}
