package com.melsato.socket;

import com.melsato.FileUtilsImpl;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// ----------------------------------------------------------------------
// The worker threads that are used to service the clients.
// ----------------------------------------------------------------------
public abstract class BaseWorkerThread extends Thread {
    private final Log log = LogFactory.getLog(getClass());
    private boolean shutdown;
    private final ByteBuffer buffer = ByteBuffer.allocate(20480);
    private final ThreadPool pool;
    private SelectionKey key;

    protected BaseWorkerThread(ThreadPool pool) {
        this.pool = pool;
    }

    /**
     * The thread holds its own monitor while running, and wait() releases it so that
     * serviceChannel and shutdown can set state and notify.
     */
    public synchronized void run() {
        log.info(getName() + " is ready");
        while (!shutdown) {
            try {
                // Sleep and release object lock
                wait();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                interrupted();
            }
            // A wake-up from shutdown, or a spurious one, arrives with no key, so the loop skips
            // the drain.
            if (key == null) {
                continue; // just in case
            }
            log.debug(getName() + " has been awakened");
            try {
                drainChannel(key);
            } catch (Exception e) {
                log.error("Closing channel", e);
                // On failure the channel is closed, and the selector is woken so it drops the
                // cancelled key instead of blocking on it.
                new FileUtilsImpl().close(key.channel());
                key.selector().wakeup();
            }
            // The key is cleared before the worker goes back to the pool, so a later wake-up
            // without serviceChannel does nothing.
            key = null;
            // Done. Ready for more. Return to pool
            pool.returnWorker(this);
        }
        log.info(getName() + " is shutdown");
    }

    /**
     * Reads until read returns 0 (nothing more for now) or -1 (EOF). Each chunk of up to 20480
     * bytes reaches processRequest flipped. On EOF the channel is closed in finally and the key
     * becomes invalid, so OP_READ is not restored.
     */
    void drainChannel(SelectionKey key) throws Exception {
        SocketChannel channel = (SocketChannel) key.channel();
        int count = -1;
        buffer.clear(); // Empty buffer
        try {
            while ((count = channel.read(buffer)) > 0) {
                buffer.flip();
                processRequest(channel, buffer);
                buffer.clear(); // Empty buffer
            }
        } finally {
            if (count < 0) {
                new FileUtilsImpl().close(channel);
            }
        }
        if (count < 0) { // Close channel on EOF, invalidates the key
            return;
        }
        // Resume interest in OP_READ
        key.interestOps(key.interestOps() | SelectionKey.OP_READ);
        // Cycle the selector so this key is active again
        key.selector().wakeup();
    }

    protected abstract void processRequest(SocketChannel socketChannel, ByteBuffer buffer) throws Exception;

    synchronized void serviceChannel(SelectionKey selectKey) {
        key = selectKey;
        // Stop selecting this key for reads while this worker drains it.
        key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
        notify(); // Awaken the thread
    }

    synchronized void shutdown() {
        shutdown = true;
        notify(); // Awaken the thread
    }
}
