/*
 * Tracks running tasks, each under a key the caller chooses, with a cancel flag, a progress
 * fraction and a status text. Every public method holds the model's monitor, so the key map and
 * the listener list change under one lock. Starting a task and each change to a known key also
 * queue an event built from the values passed in. Events go to a snapshot of the listeners taken
 * when fired and are delivered on one background daemon thread in the order queued, never on the
 * calling thread.
 */
package com.melsato;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;

public final class DefaultMultiProgressModel
    implements MultiProgressModel
{
    /**
     * Per-key state, touched only while the model's monitor is held, since every caller is
     * synchronized.
     */
    private static final class Info
    {
        private final boolean _cancelEnabled;
        private double _progress;
        private String _text;

        private Info(boolean cancelEnabled)
        {
            _cancelEnabled = cancelEnabled;
            _progress = 0.0;
            _text = "";
        }

        private boolean getCancelEnabled()
        {
            return _cancelEnabled;
        }

        private double getProgress()
        {
            return _progress;
        }

        private void setProgress(double progress)
        {
            _progress = progress;
        }

        private String getText()
        {
            return _text;
        }

        private void setText(String text)
        {
            _text = text;
        }
    }

    private final Map<Object, Info> _keyToInfo = new NonNullMap<Object, Info>(new HashMap<Object, Info>());
    private final Collection<MultiProgressListener> _listeners = new LinkedList<MultiProgressListener>();
    private final CollectionUtils _collectionUtils = new CollectionUtilsImpl();
    /**
     * One worker keeps events in firing order; as a daemon thread it does not keep the JVM alive,
     * so events still queued at exit may never be delivered.
     */
    private final java.util.concurrent.Executor _eventDispatcher = Executors.newSingleThreadExecutor(
        new java.util.concurrent.ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        });


    /**
     * The listener list is copied under the lock, so listeners added or removed later do not
     * change events already queued; the copy is walked on the dispatcher thread.
     */
    private synchronized void forAllListenersDo(Closure<MultiProgressListener> closure)
    {
        final Collection<MultiProgressListener> copy = new LinkedList<MultiProgressListener>(_listeners);
        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                _collectionUtils.forAllDo(copy, closure);
            }
        };
        _eventDispatcher.execute(runner);
    }


    private synchronized void fireStarted(final Object key)
    {
        Closure<MultiProgressListener> closure =
            new Closure<MultiProgressListener>()
            {
                @Override
                public void execute(MultiProgressListener listener)
                {
                    listener.started(key);
                }
            };

        forAllListenersDo(closure);
    }


    /**
     * The progress value is captured in the closure, so listeners get the value from this call
     * even if a later call changes it before delivery.
     */
    private synchronized void fireProgressUpdated(final Object key, final double progress)
    {
        Closure<MultiProgressListener> closure =
            new Closure<MultiProgressListener>()
            {
                @Override
                public void execute(MultiProgressListener listener)
                {
                    listener.progressUpdated(key, progress);
                }
            };

        forAllListenersDo(closure);
    }


    private synchronized void fireTextUpdated(final Object key, final String text)
    {
        Closure<MultiProgressListener> closure =
                new Closure<MultiProgressListener>()
                {
                    @Override
                    public void execute(MultiProgressListener listener)
                    {
                        listener.textUpdated(key, text);
                    }
                };

        forAllListenersDo(closure);
    }


    private synchronized void fireFinished(final Object key)
    {
        Closure<MultiProgressListener> closure =
            new Closure<MultiProgressListener>()
            {
                @Override
                public void execute(MultiProgressListener listener)
                {
                    listener.finished(key);
                }
            };

        forAllListenersDo(closure);
    }


    private synchronized void fireCanceled(final Object key)
    {
        Closure<MultiProgressListener> closure =
            new Closure<MultiProgressListener>()
            {
                @Override
                public void execute(MultiProgressListener listener)
                {
                    listener.canceled(key);
                }
            };

        forAllListenersDo(closure);
    }


    @Override
    public synchronized Collection<Object> getKeys()
    {
        // Returns a copy, so callers can iterate while tasks start or finish; HashMap order is
        // unspecified.
        return new LinkedList<Object>(_keyToInfo.keySet());
    }

    // Progress methods -------------------------------------------------------

    @Override
    public synchronized boolean isKeyActive(Object key)
    {
        return _keyToInfo.containsKey(key);
    }


    @Override
    public synchronized void start(Object key, boolean cancelEnabled)
    {
        start(key, cancelEnabled, "...");
    }


    @Override
    public synchronized void start(Object key, boolean cancelEnabled, String initialText)
    {
        // Starting an active key again replaces its Info, resetting progress to 0.0, and fires
        // started a second time.
        Info info = new Info(cancelEnabled);
        info.setText(initialText);
        _keyToInfo.put(key, info);

        fireStarted(key);
    }


    @Override
    public synchronized boolean getCancelEnabled(Object key)
    {
        // Unlike the setters, getCancelEnabled, getProgress and getText do not check containsKey,
        // so for an inactive key the result depends on what _keyToInfo.get returns.
        return _keyToInfo.get(key).getCancelEnabled();
    }


    @Override
    public synchronized double getProgress(Object key)
    {
        return _keyToInfo.get(key).getProgress();
    }


    @Override
    public synchronized void setProgress(Object key, double progress)
    {
        // Written in negated form, so NaN, which fails both comparisons, is rejected along with
        // values such as 1.5; the check comes before the key lookup, so a bad value throws even
        // for an inactive key.
        if (!(0.0 <= progress && progress <= 1.0))
        {
            throw new IllegalArgumentException("Progress must be in [0.0, 1.0]: " + progress);
        }

        // Updates for a key that was never started or has already finished are dropped without an
        // event.
        if (_keyToInfo.containsKey(key))
        {
            _keyToInfo.get(key).setProgress(progress);
            fireProgressUpdated(key, progress);
        }
    }


    @Override
    public synchronized void finish(Object key)
    {
        if (_keyToInfo.containsKey(key))
        {
            _keyToInfo.remove(key);
            fireFinished(key);
        }
    }


    @Override
    public synchronized void cancel(Object key)
    {
        if (_keyToInfo.containsKey(key))
        {
            // A key started with cancelEnabled false throws here and stays active.
            if (!getCancelEnabled(key))
            {
                throw new RuntimeException("Cancel not enabled for '" + key + "'");
            }
            _keyToInfo.remove(key);
            fireCanceled(key);
        }
    }


    @Override
    public synchronized String getText(Object key)
    {
        return _keyToInfo.get(key).getText();
    }


    @Override
    public synchronized void setText(Object key, String text)
    {
        if (_keyToInfo.containsKey(key))
        {
            _keyToInfo.get(key).setText(text);
            fireTextUpdated(key, text);
        }

    }

    // Listener methods -------------------------------------------------------

    @Override
    public synchronized void addMultiProgressListener(MultiProgressListener listener)
    {
        // A new listener hears only events fired after this call, because earlier events already
        // hold their own snapshot.
        _listeners.add(listener);
    }


    @Override
    public synchronized void removeMultiProgressListener(MultiProgressListener listener)
    {
        _listeners.remove(listener);
    }
}
