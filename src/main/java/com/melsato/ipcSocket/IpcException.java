package com.melsato.ipcSocket;

import com.melsato.BaseException;

/**
 * Thrown when an IPC registration, look-up, send or receive fails.
 */
public class IpcException extends BaseException
{
    public IpcException(String message)
    {
        super(message);
    }

    public IpcException(String message,
                        Throwable cause)
    {
        super(message, cause);
    }

    public IpcException(Throwable cause)
    {
        super(cause);
    }
}
