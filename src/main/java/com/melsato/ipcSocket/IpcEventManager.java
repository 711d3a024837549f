/*
 * Turns a received message into an event for one replaceable listener.
 */
package com.melsato.ipcSocket;

import java.awt.event.ActionListener;

interface IpcEventManager {

    void notifyMessageReceived(IpcMessage message,String queueName);
    
    void setActionListener(ActionListener l);
}
