/*
 * Decorates an InputStream so that each of the three read overloads runs through an
 * ImpatientCaller with one fixed timeout, while available, close, mark, markSupported, reset, skip
 * and toString pass straight to the delegate. Each read builds a callback whose call performs the
 * delegate read and wraps any IOException in a RuntimeException, because call cannot throw checked
 * exceptions. ioCall then unwraps it. On timeout the callback's onTimedOut closes the delegate and
 * supplies -1, so the reader sees end of stream and the wrapper is unusable afterwards.
 */
package com.melsato;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps any input stream in a timeout to prevent endless blocking
 * on reads.
 */
public final class TimeoutInputStream extends InputStream {

    /**
     * Caller instance that executes the blocking reads.
     */
    private final ImpatientCaller m_caller;

    /**
     * InputStream instance we decorate.
     */
    private final InputStream m_delegate;
    /**
     * Timeout which we place on our blocking operations
     */
    private final long m_timeout;

    /**
     * @param timeout
     *            the timeout
     * @param inputStream
     *            the input stream
     */
    public TimeoutInputStream(final long timeout,
                              final InputStream inputStream) {
        // The timeout is set once here and applies to every read on this stream.
        m_timeout = timeout;
        m_delegate = inputStream;
        // Each wrapper owns its own caller instance, which is not shared with other streams.
        m_caller = new ImpatientCallerImpl();
    }

    /**
     * Restores the checked IOException that the callbacks tunnel out as a RuntimeException cause.
     * Any other runtime failure is rethrown unchanged.
     */
    private <T> T ioCall(final long timeout,
                         final ImpatientCallerCallback<T> callback)
            throws IOException {
        try {
            return m_caller.call(timeout, callback);
        } catch (final RuntimeException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else {
                throw e;
            }
        }
    }

    @Override
    public int available() throws IOException {
        return m_delegate.available();
    }

    @Override
    public void close() throws IOException {
        m_delegate.close();
    }

    @Override
    public void mark(final int readlimit) {
        m_delegate.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return m_delegate.markSupported();
    }

    @Override
    public int read() throws IOException {
        // The callback captures the delegate, and its onAsyncDone does nothing.
        final ImpatientCallerCallback<Integer> callback = new
                  ImpatientCallerCallback<Integer>() {
            @Override
            public void onAsyncDone() {}

            @Override
            public Integer call() {
                try {
                    return m_delegate.read();
                } catch (final IOException e) {
                    throw new RuntimeException(e);
                }
            }

            // The close result does not matter here, since -1 is returned either way. After this,
            // later reads go to a closed delegate.
            @Override
            public Integer onTimedOut() {
                try {
                    m_delegate.close();
                } catch (final IOException e) {
                    // ignored, the read reports end of stream
                }
                return -1;
            }
        };
        return ioCall(m_timeout, callback);
    }

    @Override
    public int read(final byte[] b) throws IOException {
        // Same pattern as the single-byte read, but the delegate fills the whole array b.
        final ImpatientCallerCallback<Integer> callback = new
                  ImpatientCallerCallback<Integer>() {
            @Override
            public void onAsyncDone() {}

            @Override
            public Integer call() {
                try {
                    return m_delegate.read(b);
                } catch (final IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Integer onTimedOut() {
                // Only this overload reports the timeout on standard error.
                System.err.println("Timed out, returning -1");
                try {
                    m_delegate.close();
                } catch (final IOException e) {
                    // ignored, the read reports end of stream
                }
                return -1;
            }
        };
        return ioCall(m_timeout, callback);
    }

    @Override
    public int read(final byte[] b, final int off, final int len)
            throws IOException {
        final ImpatientCallerCallback<Integer> callback = new
                  ImpatientCallerCallback<Integer>() {
            @Override
            public void onAsyncDone() {}

            @Override
            public Integer call() {
                try {
                    // off and len reach the delegate unchanged, so the delegate does the bounds
                    // checking.
                    return m_delegate.read(b, off, len);
                } catch (final IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Integer onTimedOut() {
                try {
                    m_delegate.close();
                } catch (final IOException e) {
                    // ignored, the read reports end of stream
                }
                return -1;
            }
        };
        return ioCall(m_timeout, callback);
    }

    /**
     * reset and skip are not routed through the caller, so a blocking skip has no time limit.
     */
    @Override
    public void reset() throws IOException {
        m_delegate.reset();
    }

    @Override
    public long skip(final long n) throws IOException {
        return m_delegate.skip(n);
    }

    @Override
    public String toString() {
        return m_delegate.toString();
    }
}
