/*
 * Runs a callback on a pooled thread and waits a bounded time for its result. call submits a
 * FutureTask to the cached thread pool this instance creates, then waits up to the timeout. A
 * timeout, cancellation or interruption yields callback.onTimedOut(). A runtime exception or error
 * thrown by the callback is rethrown to the caller. onAsyncDone is invoked from the task side once
 * the work ends.
 */
package com.melsato;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ImpatientCallerImpl implements ImpatientCaller {
    private static final Log LOG = LogFactory.getLog(ImpatientCallerImpl.class);
    private final ExecutorService m_executor;

    public ImpatientCallerImpl() {
        // A cached pool creates threads on demand and reuses idle ones. A call still blocked past
        // its timeout therefore keeps its thread, and later calls get other threads.
        m_executor = Executors.newCachedThreadPool();
    }

    private <T> Future<T> submit(final ImpatientCallerCallback<T> callback) {
        Callable<T> executorCallable = new Callable<T>(){
            @Override
            public T call() throws Exception {
                return callback.call();
            }
        };

        // done() runs on normal completion, on exception and on cancellation; onAsyncDone fires
        // once per call, from done() unless cancelled, else from run() after the call has returned.
        FutureTask<T> ftask = new FutureTask<T>(executorCallable){
            @Override
            public void run() {
                try {
                    super.run();
                } finally {
                    if (isCancelled()) {
                        callback.onAsyncDone();
                    }
                }
            }

            @Override
            protected void done() {
                super.done();
                LOG.debug("Task done");
                if (isCancelled()) {
                    LOG.debug("Cancelled");
                } else {
                    callback.onAsyncDone();
                }
            }
        };
        m_executor.execute(ftask);
        return ftask;
    }

    public <T> T call(long timeout, ImpatientCallerCallback<T> callback) {
        Future<T> future = submit(callback);
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            LOG.debug("Got timeout exception");
            // cancel(true) interrupts the worker thread, but the callback may keep running until
            // it returns or reacts to the interrupt.
            future.cancel(true);
            return callback.onTimedOut();
        } catch (CancellationException e) {
            LOG.debug("Got cancellation exception");
            return callback.onTimedOut();
        } catch (InterruptedException e) {
            LOG.debug("Got interrupted exception");
            future.cancel(true);
            // Restores the interrupt flag, which was cleared when the exception was thrown, so
            // code further up the stack still sees the interruption.
            Thread.currentThread().interrupt();
            return callback.onTimedOut();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                LOG.debug("Got exception running callback", cause);
                // Unwraps the callback's own unchecked exception, so the caller sees it directly
                // rather than wrapped in an ExecutionException.
                throw (RuntimeException)cause;
            } else if (cause instanceof Error) {
                throw (Error)cause;
            } else {
                //Should never be true since call(...) does no checked exceptions
                assert false;
                return callback.onTimedOut();
            }
        }
    }
}
