/*
 * Contract for a connector that starts and shuts down, reports its state, error and connection
 * info, notifies property listeners and sends IPC messages.
 */
package com.melsato.ipcSocket;

import com.melsato.BaseException;

import java.beans.PropertyChangeListener;

/**
 * Wraps up the basic service connectivity (IPC).
 *
 */
public interface IServiceConnector {

    void start() throws ServiceConnectorException;

    void shutdown();

    ServiceConnector.State getState();

    void setIpc(Ipc ipc);

    Ipc getIpc();

    ConnectionInfo getConnectionInfo();

    void addPropertyChangeListener(PropertyChangeListener listener);

    boolean isConnected();

    BaseException getError();

    /**
     * The overloads differ in target (ICM or HDM), optional parameters and waiting for a response;
     * sendMessage names the queue explicitly, and each returns an IpcQueue or throws
     * ServiceConnectorException.
     */
    IpcQueue sendMessageToICM(int messageType) throws ServiceConnectorException;
    IpcQueue sendMessageToHDM(int messageType) throws ServiceConnectorException;
    IpcQueue sendMessageToICM(int messageType, Object [] params) throws ServiceConnectorException;
    IpcQueue sendMessageToHDM(int messageType, Object [] params) throws ServiceConnectorException;
    IpcQueue sendMessageToICM(int messageType, Object [] params, boolean waitForResponse) throws ServiceConnectorException;
    IpcQueue sendMessage(int messageType, Object [] params, String queueName, boolean waitForResponse) throws ServiceConnectorException;
}
