package com.melsato;

/**
 * An either type, accepting visitors with return values.
 * 
 * Useful as an alternative to checked exceptions.
 * 
 */
public interface Either<LT, RT> {

    <ReturnT> ReturnT accept(EitherVisitor<LT, RT, ReturnT> visitor);
}
