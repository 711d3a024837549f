/*
 * Forwards progress events to a set of delegate listeners, but only for keys that are still active
 * a fixed delay after their start. started schedules a task on a daemon Timer. When the task fires
 * it checks the still-active predicate; if the key is active, the task records it in _keys and
 * fires started to every delegate. Later progress, text, finished and canceled events reach
 * delegates only for keys held in _keys, and finished or canceled removes the key. Every read or
 * write of _keys, including the one in the timer task, synchronizes on _keys itself.
 */
package com.melsato;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link com.melsato.MultiProgressListener} implementation that wraps one or more
 * delegate progress listeners, but only fires started events to them about multi progress
 * model keys that survive for at least a predetermined number of milliseconds.
 */
public final class FilteredMultiProgressListener implements MultiProgressListener {
    private static final Log LOG = LogFactory.getLog(FilteredMultiProgressListener.class);

    private final CollectionUtils _collectionUtils = new CollectionUtilsImpl();
    private final Collection<MultiProgressListener> _delegates;
    /**
     * Decides, once the delay has passed, whether a key is announced. The model-based constructor
     * answers it with MultiProgressModel.isKeyActive.
     */
    private final Predicate<Object> _stillActive;
    /**
     * Delay in milliseconds between the original started event and the activity check. The
     * constructor fixes it at 1000.
     */
    private final int _minDuration;
    /**
     * Keys whose started event was forwarded. It is a LinkedList, so contains and remove take time
     * linear in the number of open keys.
     */
    private final Collection<Object> _keys;
    private final Timer _timer;


    private static Predicate<Object> getStillActivePredicate(final MultiProgressModel model) {
        Predicate<Object> stillActive =  new Predicate<Object>(){
            public boolean evaluate(Object key) {
                return model.isKeyActive(key);
            }
        };
        return stillActive;
    }

    /**
     * Creates a new instance that wraps <code>delegates</code>, only notifying them of jobs
     * that are still "alive" one second after their start.
     *
     * @param delegates the wrapped listeners
     * @param stillActive predicate used to determine whether a particular event key is still active
     */
    public FilteredMultiProgressListener(final Collection<MultiProgressListener> delegates,
                                         final Predicate<Object> stillActive) {
        _delegates = delegates;
        _stillActive = stillActive;
        _minDuration = 1000;
        _keys = new LinkedList<Object>();
        // A daemon timer, so pending checks do not keep the JVM alive. A Timer runs all its
        // scheduled checks one after another on one background thread.
        _timer = new Timer(true);
    }

    public FilteredMultiProgressListener(final Collection<MultiProgressListener> delegates,
                                         final MultiProgressModel model) {
        this(delegates, getStillActivePredicate(model));

    }

    /**
     * Applies the closure to each delegate through the collection utilities. Each fire method
     * below wraps one listener call in such a closure.
     */
    private void forAllListenersDo(final Closure<MultiProgressListener> closure) {
        _collectionUtils.forAllDo(_delegates, closure);
    }

    private void fireStarted(final Object key) {
        Closure<MultiProgressListener> closure = new Closure<MultiProgressListener>(){
            public void execute(MultiProgressListener listener) {
                listener.started(key);
            }
        };
        forAllListenersDo(closure);
    }

    private void fireProgressUpdated(final Object key,
                                     final double progress) {
        Closure<MultiProgressListener> closure = new Closure<MultiProgressListener>(){
            public void execute(MultiProgressListener listener) {
                listener.progressUpdated(key, progress);
            }
        };
        forAllListenersDo(closure);
    }

    private void fireTextUpdated(final Object key,
                                 final String text) {
        Closure<MultiProgressListener> closure = new Closure<MultiProgressListener>(){
            public void execute(MultiProgressListener listener) {
                listener.textUpdated(key, text);
            }
        };
        forAllListenersDo(closure);
    }

    private void fireFinished(final Object key) {
        Closure<MultiProgressListener> closure = new Closure<MultiProgressListener>(){
            public void execute(MultiProgressListener listener) {
                listener.finished(key);
            }
        };
        forAllListenersDo(closure);
    }

    private void fireCanceled(final Object key) {
        Closure<MultiProgressListener> closure = new Closure<MultiProgressListener>(){
            public void execute(MultiProgressListener listener) {
                listener.canceled(key);
            }
        };
        forAllListenersDo(closure);
    }

    public void started(final Object key) {
        LOG.debug("Got original event for '" + key + "'");

        TimerTask task = new TimerTask(){
            public void run() {
                // Holding the lock while firing means progress or finish events for this key wait
                // until delegates have seen started, so they never arrive ahead of it.
                synchronized(_keys) {
                    try {
                        // If the predicate reports the key inactive, delegates never hear of it.
                        // For example, a job that ended after 300 ms is inactive when checked at
                        // 1000 ms and produces no delegate events.
                        if (_stillActive.evaluate(key)) {
                            LOG.debug("Notifying delegate of '" + key + "'");
                            _keys.add(key);
                            fireStarted(key);
                        } else {
                            LOG.debug("Key '" + key + "' no longer active");
                        }
                    } catch (RuntimeException runtimeException) {
                        LOG.warn("Unexpected exception", runtimeException);
                    }
                }
            }
        };
        _timer.schedule(task, _minDuration);
    }

    public void progressUpdated(final Object key,
                                final double progress) {
        synchronized(_keys) {
            // Updates that arrive before the delayed check, or for keys that were never forwarded,
            // are dropped.
            if (_keys.contains(key)) {
                fireProgressUpdated(key, progress);
            }
        }        
    }

    public void textUpdated(final Object key,
                            final String text) {
        synchronized(_keys) {
            if (_keys.contains(key)) {
                fireTextUpdated(key, text);
            }
        }
    }

    public void finished(final Object key) {
        synchronized(_keys) {
            if (_keys.contains(key)) {
                // Once the key is removed, later updates for it are dropped.
                _keys.remove(key);
                fireFinished(key);
            }
        }
    }

    public void canceled(final Object key) {
        synchronized(_keys) {
            if (_keys.contains(key)) {
                _keys.remove(key);
                fireCanceled(key);
            }
        }
    }
}
