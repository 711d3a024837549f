package com.melsato.ipcSocket;

import com.melsato.BaseException;

/**
 * This class defines ServiceConnector specific errors.
 */
public class ServiceConnectorException extends BaseException {
    /**
     * Constructor for the extended error class with a descriptive error
     * message.
     * 
     * @param message
     *            which explains the exceptional case.
     */
    public ServiceConnectorException(final String message) {
        // Used for precondition failures, such as starting without a context or sending while not
        // Connected.
        super(message);
    }

    /**
     * Constructor for the extended error class with a descriptive error
     * message and the error cause exception.
     * 
     * @param message
     *            which explains the exceptional case.
     * @param cause
     *            of this error.
     */
    public ServiceConnectorException(final String message,
            final Throwable cause) {
        // Used by sendMessage, keeping the IPC failure as the cause.
        super(message, cause);
    }

    /**
     * Constructor for the extended error class with error cause exception.
     * 
     * @param cause
     *            of this error.
     */
    public ServiceConnectorException(final Throwable cause) {
        // Wraps connect failures so the IpcException stays as the cause.
        super(cause);
    }
}
