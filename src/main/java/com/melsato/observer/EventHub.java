package com.melsato.observer;

/**
 * Desc:        Interface to an EventHub - the object that manages
 *              addition of listeners and firing off of all notifications
 *              regarding model events
 */
public interface EventHub<TModel> extends ModelElement<TModel>
{
    /**
     * @see setSilent
     */
    boolean isSilent();

    /**
     * When silent, no events will fire - they'll be ignored.
     */
    void setSilent(boolean value);

    /** Signals that a batch of events is processing, and listeners should
     *  take appropriate action.
     */
    void pushBatch();

    /** Signals that the current batch of processing is complete, and that
     *  events will be allowed to fire normally again.
     *
     */
    void popBatch();

    /**
     * In EventHubAdapter a listener added twice is kept twice and receives each event twice.
     */
    void addListener(ModelListener<TModel> iml);

    void removeListener(ModelListener<TModel> iml);

    /**
     * Removes all registered listeners.
     */
    void removeAllListeners();

    /**
     * In EventHubAdapter each fire method drops the event when the hub is silent or the event
     * reports itself not fireable.
     */
    void fireAddition(AdditionEvent<TModel> ie);

    void fireChange(ChangeEvent<TModel> ce);

    void fireMove(MoveEvent<TModel> me);

    void fireRemoval(RemovalEvent<TModel> re);

    void fireReset(ResetEvent<TModel> re);

    /**
     * The create methods stamp the event with the hub's current model, so callers pass only the
     * source and the payload.
     */
    AdditionEvent<TModel> createAddition(Object source, Object addedObject, Object listCategory, int finalPosition);

    ChangeEvent<TModel> createChange(Object source, Enum property, Object oldValue, Object newValue);

    MoveEvent<TModel> createMove(Object source, Object movedObject, String listName, int initialPosition, int finalPosition);

    RemovalEvent<TModel> createRemoval(Object source, Object removedObject, Object listCategory, int initialPosition);

    ResetEvent<TModel> createReset(Object source);
}
