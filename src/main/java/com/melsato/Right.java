/*
 * Right-hand case of an Either, giving its held value through get.
 */
package com.melsato;

public interface Right<LT, RT> extends Either<LT, RT>{        
    public RT get();
}
