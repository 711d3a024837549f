/*
 * Marks an IpcException caused by a timeout, offering message, cause, and message-plus-cause
 * constructors that each pass their arguments straight to the superclass.
 */
package com.melsato.ipcSocket;

/**
 * An IpcException signalling a timeout.
 */
public class IpcTimeoutException extends IpcException
{
    public IpcTimeoutException(String message)
    {
        super(message);
    }

    public IpcTimeoutException(String message,
                               Throwable cause)
    {
        super(message, cause);
    }

    public IpcTimeoutException(Throwable cause)
    {
        super(cause);
    }
}
