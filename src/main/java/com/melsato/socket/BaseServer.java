package com.melsato.socket;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseServer implements Runnable {
    private static final Log log = LogFactory.getLog(BaseServer.class);
    private static final int UNDEFINED_PORT = -1;
    SelectSocketsThreadPool server;
    private int port = UNDEFINED_PORT;

    // This class makes the assumption that we can link the worker thread back to
    // the class that creates it (this one).
    protected abstract BaseWorkerThread createWorkerThread(final ThreadPool pool);

    public void run() {
        try {
            // Create a new server on port 'port'
            server = new SelectSocketsThreadPool(new ThreadPool(5) {
                protected BaseWorkerThread createWorkerThread() {
                    // Each pooled worker is built by the subclass and linked back to the pool that
                    // created it.
                    return BaseServer.this.createWorkerThread(this);
                }
            });
            server.go(port);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Takes the port from the URI and must run before run(), which listens on the stored port.
     * URI.getPort() returns -1 when the URI has no port, the same as UNDEFINED_PORT, so false
     * means no port was given.
     */
    public boolean init(final URI uri) {
        port = uri.getPort();
        return port != UNDEFINED_PORT;
    }

    public void shutdown() {
        server.shutdown();
    }
}
