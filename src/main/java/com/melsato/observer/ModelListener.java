package com.melsato.observer;

import java.util.EventListener;

/**
 * Desc:        Custom listener type for changes of an object.
 */
public interface ModelListener<T> extends EventListener
{
    /**
     * Calls arrive on the thread that fired the event; wrap in SwingModelListener to have them run
     * on the Swing event thread. The batch calls come only at the outermost push and pop.
     */
    void receiveAddition  (AdditionEvent<T>  ie);
    void receiveMoving    (MoveEvent<T>      me);
    void receiveRemoval   (RemovalEvent<T>   re);
    void receiveChange    (ChangeEvent<T>    ce);
    void receiveReset     (ResetEvent  <T>   re);
    /** When a batch process is started, this event will fire so that
     *  a listener can choose to disable UI updates during the process.
     *  It is received when a model is signaled to push into batching
     *  mode. Each call to begin batching must correspond to a call to
     *  stop batching.
     */
    void batchingStarted();
    /** When a batch process finishes, it will either pop a parent
     *  batching level or end batching. This event will fire when
     *  batching ends.
     */
    void batchingStopped();
}
