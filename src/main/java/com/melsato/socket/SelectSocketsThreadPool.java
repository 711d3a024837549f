package com.melsato.socket;

import java.nio.channels.SelectionKey;

/**
 * This extension of SelectSockets uses a ThreadPool to get worker threads.
 */
public class SelectSocketsThreadPool extends SelectSockets {
    private final ThreadPool pool;

    // Construct with a specific ThreadPool
    public SelectSocketsThreadPool(ThreadPool threadPool) {
        pool = threadPool;
    }

    /**
     * Override the base class method to read the key's data in a separate,
     * reusable thread.
     */
    protected void readDataFromSocket(SelectionKey key) throws Exception {
        // With no idle worker, OP_READ stays set on the key, so the next select reports it again.
        BaseWorkerThread worker = pool.getWorker();
        if (worker == null) {
            // No threads available. Do nothing. The selection
            // loop will keep calling this method until a
            // thread becomes available. This design could
            // be improved.
            return;
        }
        // Invoking this wakes up the worker thread, then returns
        worker.serviceChannel(key);
    }

    public void shutdown() {
        // Only workers returned by getWorker are signalled, and the loop stops at the first null.
        BaseWorkerThread worker = pool.getWorker();
        while (worker != null) {
            worker.shutdown();
            worker = pool.getWorker();
        }
        super.shutdown();
    }
}
