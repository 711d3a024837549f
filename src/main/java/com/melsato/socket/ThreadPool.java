package com.melsato.socket;

import java.util.LinkedList;

/**
 * A fixed set of worker threads, created and started at construction. A worker is taken with
 * getWorker and given back with returnWorker when its work is done.
 */
public abstract class ThreadPool {
    private final LinkedList<BaseWorkerThread> idle = new LinkedList<BaseWorkerThread>();

    public ThreadPool(int poolSize) {
        for (int i = 0; i < poolSize; i++) {
            BaseWorkerThread thread = createWorkerThread();
            thread.setName("Worker" + (i + 1));
            thread.setDaemon(true);
            thread.start();
            idle.add(thread);
        }
    }

    protected abstract BaseWorkerThread createWorkerThread();

    /**
     * An idle worker, or null when all are busy; it does not wait.
     */
    public BaseWorkerThread getWorker() {
        synchronized (idle) {
            return idle.isEmpty() ? null : idle.removeFirst();
        }
    }

    public void returnWorker(BaseWorkerThread worker) {
        synchronized (idle) {
            idle.add(worker);
        }
    }
}
