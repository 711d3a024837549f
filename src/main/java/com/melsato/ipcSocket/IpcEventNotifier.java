/*
 * Callback a reader uses to report each message with its queue name.
 */
package com.melsato.ipcSocket;

interface IpcEventNotifier {
    void messageReceived(IpcMessage message,String queueName);
}
