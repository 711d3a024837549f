package com.melsato;

/**
 * The call runs on another thread. On timeout the caller gets the result of onTimedOut while the
 * call may keep running.
 */
public interface ImpatientCaller {
    /**
     * Calls the object in question and returns, but only waits for <code>timeout milliseconds</code> for the call to
     * complete
     *
     * @param timeout  how long, in milliseconds, the calling thread should wait before it gives up
     *
     * @param callback the call to make and what to do in the event of a timeout
     * @return whatever the callback returns if the call times out; otherwise, whatever the normal call returns
     */
    <T> T call(long timeout, ImpatientCallerCallback<T> callback);
}
