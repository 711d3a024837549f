package com.melsato;

/**
 * onTimedOut supplies the caller's result on timeout. onAsyncDone runs when the task ends,
 * possibly after the caller has already returned.
 */
public interface ImpatientCallerCallback<T> extends F0<T> {

    /**
     * Called if the current thread times out
     *
     * @return whatever value should be returned from the wrapped function
     */
    T onTimedOut();

    /**
     * Called when the call is finally completed. This method will be called whether or not the caller thread had
     * already timed out. Implementations should only perform work in this method if it does not matter
     * whether or not the superior thread as already registered a timeout (If that's irrelevant,
     * use a simple try-finally). Typically, this is used to notify another thread that a (likely blocked) call was completed
     * or to perform resource cleanup task
     */
    void onAsyncDone();

}
