/*
 * Sends model events to a list of registered listeners and tracks nested batch sections. Each fire
 * method checks the silent flag and the event's isFireable, then calls the matching receive method
 * on every listener in a snapshot taken under the hub's lock. pushBatch and popBatch share a depth
 * counter, so listeners hear batchingStarted and batchingStopped only at the outermost level. The
 * create methods put the hub's current model into each new event.
 */
package com.melsato.observer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Desc:        Basic implementation of an EventHub
 */
public class EventHubAdapter<TModel> extends AbstractElement<TModel> implements EventHub<TModel>
{
    private static final Log LOG = LogFactory.getLog(EventHubAdapter.class);

    private List<ModelListener> listeners   = new ArrayList<ModelListener>(20);
    private boolean             silent      = false;
    /**
     * Number of pushBatch calls not yet matched by popBatch; it never drops below zero.
     */
    private int                 batchDepth  = 0    ;

    /**
     * Clears the listeners and the model, so events created afterwards carry a null model.
     */
    public void prepareGC()
    {
        listeners.clear();
        this.model = null;
    }

    public boolean isSilent()
    {
        return silent;
    }

    public void setSilent(boolean silent)
    {
        this.silent = silent;
    }

    public synchronized void pushBatch()
    {
        batchDepth++;
        // Only the step from 0 to 1 notifies listeners. For push, push, pop, pop, there is one
        // batchingStarted after the first push and one batchingStopped after the last pop.
        if (batchDepth == 1)
           for (ModelListener<TModel> l : getListeners())
               l.batchingStarted();
    }

    public synchronized void popBatch()
    {
        // An unmatched pop only logs a warning and leaves the depth at zero, so no batchingStopped
        // is sent.
        if (batchDepth == 0)
           LOG.warn("stopBatching called while not in batching mode");
        else
        {
            batchDepth--;
            if (batchDepth == 0)
               for (ModelListener<TModel> l : getListeners())
                   l.batchingStopped();
        }
    }

    public EventHub getEventHub()
    {
        return this;
    }

    public synchronized void addListener(ModelListener<TModel> iml)
    {
        listeners.add(iml);
    }

    public synchronized void removeListener(ModelListener<TModel> iml)
    {
        listeners.remove(iml);
    }

    public synchronized void removeAllListeners()
    {
        listeners.clear();
    }

    /**
     * Copies the list under the lock so the dispatch loops run over a fixed array; listeners added
     * or removed while events are being delivered take effect from the next fire call.
     */
    private synchronized ModelListener<TModel>[] getListeners()
    {
        ModelListener<TModel>[] larray;
        larray = new ModelListener[listeners.size()];
        listeners.toArray(larray);

        return larray;
    }

    public void fireAddition(AdditionEvent ie)
    {
        // The silent flag stops only these event deliveries, not the batching notifications.
        if (!isSilent() && ie.isFireable())
           for (ModelListener target : getListeners())
               target.receiveAddition(ie);
    }

    public void fireChange(ChangeEvent ce)
    {
        if (!isSilent() && ce.isFireable())
           for (ModelListener target : getListeners())
               target.receiveChange(ce);
    }

    public void fireMove(MoveEvent me)
    {
        if (!isSilent() && me.isFireable())
           for (ModelListener target : getListeners())
               target.receiveMoving(me);
    }

    public void fireRemoval(RemovalEvent re)
    {
        if (!isSilent() && re.isFireable())
           for (ModelListener target : getListeners())
               target.receiveRemoval(re);
    }

    public void fireReset(ResetEvent re)
    {
        if (!isSilent() && re.isFireable())
           for (ModelListener target : getListeners())
               target.receiveReset(re);
    }

    public AdditionEvent<TModel> createAddition(Object source, Object addedObject, Object listCategory, int finalPosition)
    {
        return new AdditionEvent<TModel>(this.model, source, addedObject, listCategory, finalPosition);
    }

    public ChangeEvent<TModel> createChange(Object source, Enum property, Object oldValue, Object newValue)
    {
        return new ChangeEvent<TModel>(this.model, source, property, oldValue, newValue);
    }

    public MoveEvent<TModel> createMove(Object source, Object movedObject, String listName, int initialPosition, int finalPosition)
    {
        return new MoveEvent<TModel>(this.model, source, movedObject, listName, initialPosition, finalPosition);
    }

    public RemovalEvent<TModel> createRemoval(Object source, Object removedObject, Object listCategory, int initialPosition)
    {
        return new RemovalEvent<TModel>(this.model, source, removedObject, listCategory, initialPosition);
    }

    public ResetEvent<TModel> createReset(Object source)
    {
        return new ResetEvent<TModel>(this.model, source);
    }
}
