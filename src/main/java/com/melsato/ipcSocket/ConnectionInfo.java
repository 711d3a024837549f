/*
 * Immutable snapshot of a connection's host, error and ServiceConnector state, with Property
 * naming those three values.
 */
package com.melsato.ipcSocket;

import com.melsato.BaseException;

/**
 * Wrap up info on the connection to the service running on remote host.
 *
 */
public class ConnectionInfo {

    public enum Property {
        Host, Error, State
    }
    private final String host;
    private final BaseException error;
    private final ServiceConnector.State state;

    /**
     * No argument is checked; each value is stored as given.
     */
    public ConnectionInfo(String host, BaseException error, ServiceConnector.State state) {
        this.host = host;
        this.error = error;
        this.state = state;
    }

    public String getHost() {
        return host;
    }

    public BaseException getError() {
        return error;
    }

    public ServiceConnector.State getState() {
        return state;
    }
}
