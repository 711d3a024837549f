/*
 * Passes each reported message and queue name straight to the event manager given at construction,
 * which raises the listener event.
 */
package com.melsato.ipcSocket;

class IpcEventNotifierImpl implements IpcEventNotifier {
    private final IpcEventManager eventManager;

    IpcEventNotifierImpl(IpcEventManager eventManager) {
        this.eventManager = eventManager;
    }
    
    @Override
    public void messageReceived(IpcMessage message, String queueName) {
        eventManager.notifyMessageReceived(message,queueName);
    }


}
