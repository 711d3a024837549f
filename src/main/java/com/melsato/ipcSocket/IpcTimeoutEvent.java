package com.melsato.ipcSocket;

/**
 * This represents a timeout event occurrence.
 */
public class IpcTimeoutEvent {
    private final IpcQueue queue;

    /**
     * Package-private, so events are built inside this package, as IpcQueue.timedOut does.
     */
    IpcTimeoutEvent(IpcQueue queue) {
        this.queue = queue;
    }

    /**
     * @return queue to which the event relates.
     */
    public IpcQueue getQueue() {
        return queue;
    }
}
