/*
 * Forwards each received message to one ActionListener as an ActionEvent whose source is the
 * message and whose command is the queue name.
 */
package com.melsato.ipcSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IpcEventManagerImpl implements IpcEventManager {
    /**
     * Starts as a no-op, so notifications arriving before setActionListener are dropped.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
    };
    
    @Override
    public void notifyMessageReceived(IpcMessage message,String queueName) {
        ActionEvent event = new ActionEvent(message,1,queueName);
        actionListener.actionPerformed(event);
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
