/*
 * Keeps a list of received IpcMessages per named queue and lets reader threads take from them,
 * blocking until messages arrive. Queues exist only for the trimmed names given at construction.
 * Every public method synchronizes on this object, and both add methods call notifyAll after
 * adding, so waiters in getFirstMessageWait and waitQueues recheck. Senders' names are completed
 * to a known key before lookup; readers' names are used as given or trimmed.
 */
package com.melsato.ipcSocket;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * IncomingMessages
 *
 * A collection of messages.
 */
public class IncomingMessages
{
    /**
     * The ArrayLists in this table are guarded by this object's monitor, since all access goes
     * through synchronized methods.
     */
    private final Map<String, List<IpcMessage>> allQueues = new Hashtable<String, List<IpcMessage>>(51, 0.75F);

    public IncomingMessages(List<String> ipcQueueNames)
    {
        for (String queueName : ipcQueueNames)
        {
            List<IpcMessage> messageVector = new ArrayList<IpcMessage>(100);
            // A duplicate name replaces the earlier empty list, leaving one queue.
            allQueues.put(queueName.trim(), messageVector);
        }
    }
    /*----------------------------------------------------------------------------
            ** addMessageLast(): Add a message to the receive queue.
            **----------------------------------------------------------------------------*/
    public synchronized void addMessageLast(IpcMessage ipcMessage, String queueName)
    {
        List<IpcMessage> messageVector = allQueues.get(toKnownName(queueName));
        // A message for a name matching no known queue is dropped without error.
        if (messageVector != null)
        {
            messageVector.add(ipcMessage);
            notifyAll();
        }
    }

    public synchronized void addMessageFirst(IpcMessage ipcMessage, String queueName)
    {
        List<IpcMessage> messageVector = allQueues.get(toKnownName(queueName));
        if (messageVector != null)
        {
            // Inserting at index 0 puts the message ahead of all queued ones, so it is taken next.
            messageVector.add(0, ipcMessage);
            notifyAll();
        }
    }

    /**
     * The queue a sender named, in the host:board:queue form that the queues are kept under: a
     * short name such as "q" or "b:q" is completed with each known queue's host, as the readers
     * complete the names they are asked for.
     */
    private String toKnownName(String queueName)
    {
        final String name = queueName.trim();
        for (String known : allQueues.keySet())
        {
            try
            {
                if (known.equals(Ipc.convertQueueName(name, known.split(":")[0])))
                {
                    return known;
                }
            }
            catch (IpcException e)
            {
                // not a queue name at all
                return name;
            }
        }
        return name;
    }

    public synchronized IpcMessage getFirstMessage(String QueueName) throws IpcException
    {
        IpcMessage ipcMessage = null;

        // Looks up the exact name with no trimming or completion, and returns null on an empty
        // queue instead of waiting.
        List<IpcMessage> messageVector = allQueues.get(QueueName);
        if (messageVector != null)
        {
            if (!messageVector.isEmpty())
            {
                ipcMessage = messageVector.remove(0);
            }

            return (ipcMessage);
        } else
        {
            throw new IpcException("Unknown input queue: " + QueueName);
        }
    }

    public synchronized IpcMessage getFirstMessageWait(String QueueName) throws IpcException
    {
        List<IpcMessage> messageVector = allQueues.get(QueueName.trim());

        if (messageVector != null)
        {
            // The loop recheck is needed because notifyAll wakes waiters on every queue;
            // interrupts are swallowed, so waiting continues until a message arrives.
            while (messageVector.isEmpty())
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            IpcMessage ipcMessage = messageVector.remove(0);

            return (ipcMessage);
        } else
        {
            throw new IpcException("Unknown input queue: " + QueueName);
        }
    }

    public synchronized String waitQueues(List<String> QueueNames) throws IpcException
    {
        // Picks the named queue whose head message has the lowest message number and returns its
        // name without removing anything: heads numbered 7 in A and 3 in B give B, and a tie goes
        // to the earlier name.
        int OldestMessageNumber = Integer.MAX_VALUE;
        String OldestQueueName = null;

        while (true)
        {
            for (String queueName : QueueNames)
            {
                List<IpcMessage> messageVector = allQueues.get(queueName);

                if (messageVector != null)
                {
                    if (!messageVector.isEmpty())
                    {
                        IpcMessage ipcMessage = (IpcMessage) messageVector.get(0);

                        if (ipcMessage.getMessageNumber() < OldestMessageNumber)
                        {
                            OldestMessageNumber = ipcMessage.getMessageNumber();
                            OldestQueueName = queueName;
                        }
                    }
                }
                else
                {
                    // An unknown name throws even if another listed queue already holds a message.
                    throw new IpcException("Unknown input queue: " + queueName);
                }
            }
            if (OldestQueueName != null)
            {
                break;
            } else
            {
                try
                {
                    // Waits only when every listed queue is empty, then rescans all of them after
                    // any add.
                    wait();
                } catch (InterruptedException e)
                {
                }
            }
        }

        return (OldestQueueName);
    }
}
