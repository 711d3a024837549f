package com.melsato.ipcSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class helps applications receive IpcMessages. It listens to the given
 * IPC object and, when an IpcMessage comes in, passes it to the IpcQueue whose
 * ID matches the queue ID argument of the message.
 * 
 * To use the IpcQueueMgr, create it with the IPC object to listen to, and add
 * each IpcQueue, each of which has a unique ID, so that messages carrying that
 * ID are delivered to it. Messages for which no queue is registered are
 * logged and dropped.
 */
public class IpcQueueMgr {
    private static final Log LOG = LogFactory.getLog(IpcQueueMgr.class);

    private final Ipc ipc;
    /**
     * Keyed by IpcQueueID.toString() and matched against argument QUEUE_ARG of each message.
     */
    private final Map<String,IpcQueue> queues;
    /**
     * This is the same slot as IpcMessage.IPC_ARG_TASKID_INDEX.
     */
    private final static int QUEUE_ARG = 3;

    /**
     * Creates a queue manager that listens to the given IPC object, so that
     * when an IpcMessage comes in, the manager can pass the message to the
     * correct queue.
     *
     * @param ipc The IPC object to listen to.
     */
    public IpcQueueMgr(Ipc ipc) {
        assert ipc != null;
        this.ipc = ipc;
        queues = new HashMap<String,IpcQueue>(10);
        QueueListener ql = new QueueListener();
        // From here on, incoming IPC events arrive through QueueListener.actionPerformed.
        ipc.setIpcListener(ql);
    }

    /**
     * Get the IPC object this manager listens to.
     */
    public Ipc getIpc() {
        return ipc;
    }

    /**
     * Inserts a new IpcQueue into the queueID to queue mapping.
     *
     * @param queue  The queue to add to the mapping.  Its ID must not already be present.
     */
    public synchronized void add(IpcQueue queue) {
        assert queue != null;
        // Checked only when assertions are enabled; otherwise put silently replaces the earlier
        // queue.
        assert !queues.containsKey(queue.getID().toString()): "Non-unique queue ID being added to IpcQueueMgr";
        queues.put(queue.getID().toString(),queue);
    }

    /**
     * Removes a queue given an id
     *
     * @param queueID The queue to remove.
     */
    private synchronized void remove(IpcQueueID queueID) {
        // Removing an unknown ID does nothing.
        queues.remove(queueID.toString());
    }

    /**
     * Remove the queue object from the map
     *
     * @param queue the queue to remove
     */
    public void remove(IpcQueue queue) {
        this.remove(queue.getID());
    }

    /**
     * Listens for IPC events, reads the message from the named IPC queue and
     * hands it to the matching IpcQueue.
     */
    private class QueueListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            String queueName = ae.getActionCommand();
            try {
                IpcMessage message = ipc.getFirstMessageWait(queueName);
                assert message != null : "The message is null";

                handleMessage(message);
            } catch (IpcException e) {
                // Also catches listener failures raised through IpcQueue.handleMessage. They are
                // logged and not passed on to the event source.
                LOG.error("Problem getting the message from the actual IPC queue.  " + e.getMessage(), e);
            }
        }

        private void handleMessage(IpcMessage message) throws IpcException {
            LOG.trace("QueueListener handleMessage");

            // A message with fewer than four arguments throws IndexOutOfBoundsException, which
            // actionPerformed does not catch.
            String queueIDStr = message.getArgument(QUEUE_ARG);
            assert (queueIDStr != null) : "The message is malformed.";

            IpcQueue queue;
            synchronized (IpcQueueMgr.this) {
                queue = queues.get(queueIDStr);
            }
            if (queue != null) {
                queue.handleMessage(message);
            } else {
                // Unmatched messages are logged and then dropped.
                LOG.warn("Got a message no queue was waiting for.");
            }

        }
    }
}
