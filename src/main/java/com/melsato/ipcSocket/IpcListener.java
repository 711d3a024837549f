package com.melsato.ipcSocket;

/**
 * This interface is implemented by objects which want to listen to an IPC
 * queue.
 */
public interface IpcListener {

    /**
     * The <code>IpcQueue</code> channel that this listener is
     * registered with, has received a message.
     *
     * @param msg the <code>IpcMessage</code> that was received.
     * @throws IpcException if an exception occurs.
     */
    void messageRecv(IpcMessage msg) throws IpcException;

    /**
     * The <code>IpcQueue</code> channel that this listener is
     * registered has timed out, and no message has been received.
     *
     * @param event the event that tells which <code>IpcQueue</code> timed 
     * out
     */
    void timedOut(IpcTimeoutEvent event);
}
