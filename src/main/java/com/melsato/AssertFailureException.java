/*
 * Unchecked exception type that carries only a message string.
 */
package com.melsato;

public class AssertFailureException extends RuntimeException {
    /**
     * Passes the message unchanged to RuntimeException and sets no cause.
     */
    public AssertFailureException(String s) {
        super(s);
    }
}
