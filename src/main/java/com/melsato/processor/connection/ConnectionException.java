package com.melsato.processor.connection;

/**
 * Thrown when the processor can't be reached or gives an answer that can't be read.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
