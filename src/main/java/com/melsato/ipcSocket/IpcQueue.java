package com.melsato.ipcSocket;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An IPC queue is a destination for inter-process messages. A queue is simply a
 * message waiting mechanism. If an {@link IpcListener} is provided, incoming
 * messages are passed to it immediately; if no {@link IpcListener} is provided
 * the queue holds on to the messages until {@link #getFirstMessageWait()} takes them.
 * 
 * <p/>
 * A queue may be created with a timeout; when it times out, an attached
 * {@link IpcListener} is notified via
 * {@link IpcListener#timedOut(IpcTimeoutEvent)}.
 */
public class IpcQueue {
    /** The logging end point. */
    private final Log log = LogFactory.getLog(getClass());

    /** Default Ipc queue timeout is 10 seconds. */
    private static final long DEFAULT_TIMEOUT = 10000;

    private final IpcQueueID id;
    private final IpcListener listener;
    /**
     * Guarded by this queue's monitor. handleMessage inserts at index 0, so the newest message
     * comes first.
     */
    private final List<IpcMessage> msgQueue;
    private final long timeout;
    private final QueueTimer timer;

    /**
     * Create a <code>IpcQueue</code> with an IPC queue unique identifier.
     * 
     * @param id
     *            the queue identifier that each message destined for this
     *            <code>IpcQueue</code> must have.
     * @param listener
     *            a listener to this queue
     */
    public IpcQueue(IpcQueueID id,IpcListener listener) {
        this(id,listener,true);
    }

    /**
     * Create a <code>IpcQueue</code> with an IPC queue unique identifier.
     * 
     * @param id
     *            the queue identifier that each message destined for this
     *            <code>IpcQueue</code> must have.
     * @param listener
     *            a listener to this queue
     * @param enableTimeout
     *            if true, the default timeout is used, otherwise timing is
     *            disabled.
     * @see #DEFAULT_TIMEOUT
     */
    public IpcQueue(IpcQueueID id,IpcListener listener,boolean enableTimeout) {
        // -1 takes the negative-timeout path, which creates no timer.
        this(id,listener,enableTimeout ? DEFAULT_TIMEOUT : -1);
    }

    /**
     * Creates a new <code>IpcQueue</code>.
     * 
     * @param id
     *            the queue identifier that each message destined for this
     *            <code>IpcQueue</code> must have.
     * @param listener
     *            a listener to this queue
     * @param timeout
     *            the timeout value, if negative, disables timing
     */
    public IpcQueue(IpcQueueID id,IpcListener listener,long timeout) {
        assert id != null;
        this.id = id;
        this.listener = listener;

        /*
         * Make a new local queue, so we can hold any messages we may receive.
         */
        this.msgQueue = new ArrayList<IpcMessage>(50); // to speed up initial
                                                       // message collection
        this.timeout = timeout;
        // A negative timeout creates no timer. A timeout of 0 makes wait(0) wait with no time
        // limit.
        this.timer = this.timeout >= 0 ? new QueueTimer() : null;
        startTiming();
    }

    /**
     * Returns the identifier associated with this <code>IpcQueue</code>.
     * 
     * @return the identifier associated with this <code>IpcQueue</code>
     */
    public IpcQueueID getID() {
        return this.id;
    }

    /**
     * Called on construction; starts the queue timer, if any, on its own thread.
     */
    private void startTiming() {
        if (timer != null) {
            final Thread thread = new Thread(timer, "IpcQueue timer " + id);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** May be used to disable timing of the queue. */
    public void stopTiming() {
        if (timer != null) {
            timer.stopRequested();
        }
    }

    /**
     * Adds a message to this <code>IpcQueue</code>. This is a callback
     * method used to deliver an incoming <code>IpcMessage</code>. It should
     * not be called by the user. If a listener is attached, the new
     * <code>IpcMessage</code> is sent to it by invoking the
     * {@link IpcListener#messageRecv(IpcMessage)} callback, otherwise it is queued.
     *
     * @param message the <code>IpcMessage</code> to be added to the message queue.
     * 
     * @throws IpcException if the listener fails to handle the message
     */
    synchronized void handleMessage(IpcMessage message) throws IpcException {
        // Synchronized because notify() needs this monitor. The listener is also called while the
        // monitor is held, so a slow listener delays other deliveries to this queue. A message has
        // arrived, so the queue no longer times out.
        stopTiming();
        if (listener == null) {
            /* Queue the message */
            log.trace("IpcQ handleMessage - no listener");
            msgQueue.add(0, message);
            // Wakes only one waiting thread.
            notify(); // tells anyone waiting for a msg that it's
                      // ready
        } else {
            /* Notify listener of message */
            log.trace("IpcQ handleMessage - call listener");
            listener.messageRecv(message);
        }
    }

    /**
     * Returns the oldest message held by a queue without a listener, waiting for one to arrive.
     *
     * @throws IpcException if the wait is interrupted
     */
    public synchronized IpcMessage getFirstMessageWait() throws IpcException {
        while (msgQueue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IpcException(e);
            }
        }
        // handleMessage inserts at index 0, so the oldest message is the last.
        return msgQueue.remove(msgQueue.size() - 1);
    }

    /** Watches for a queue timeout event to occur. */
    private class QueueTimer implements Runnable {
        private boolean reset;
        boolean stopRequested = false;

        /**
         * Also ends a wait in progress without a timeout.
         */
        public synchronized void stopRequested() {
            stopRequested = true;
            reset = true;
            notify();
        }

        @Override
        public void run() {
            // An interrupt ends the loop quietly, and nothing is reported.
            try {
                while (!stopRequested) {
                    waitForTimeout();
                }
            } catch (InterruptedException ie) {//NOPMD
            }
            // we've been interrupted, stop watching
        }

        /**
         * Locks the QueueTimer, not the IpcQueue, because wait needs the timer's own monitor. Any
         * return from wait with reset still false counts as a timeout.
         */
        synchronized void waitForTimeout() throws InterruptedException {
            if (stopRequested) {
                return;
            }
            reset = false;
            wait(timeout);

            if (!reset) {
                timedOut();
            }
        }
    }

    /**
     * Called when the queue has timed out and no messages have been
     * received.
     */
    private void timedOut() {
        // Stops first so that the run loop exits after this round and the listener hears one
        // timeout per timer run.
        this.stopTiming();
        if (listener != null) {
            listener.timedOut(new IpcTimeoutEvent(this));
        }
    }
}
