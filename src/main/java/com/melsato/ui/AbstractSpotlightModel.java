/*
 * Keeps the registered SpotlightModelListener objects in insertion order and gives subclasses two
 * ways to broadcast a change: spotlights updated, or enabled state updated. Each fire method wraps
 * the matching listener callback in a Closure and hands it, with the listener list, to
 * CollectionUtils.forAllDo. Adding the same listener twice stores it twice, and removeListener
 * drops only one occurrence, since Collection.remove removes a single matching element.
 */
package com.melsato.ui;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;

import java.util.Collection;
import java.util.LinkedList;

public abstract class AbstractSpotlightModel implements SpotlightModel {
    private final Collection<SpotlightModelListener> listeners = new LinkedList<SpotlightModelListener>();
    private final CollectionUtils collectionUtils = new CollectionUtilsImpl();

    protected AbstractSpotlightModel() {
    }

    protected void fireSpotlightsUpdated() {
        Closure<SpotlightModelListener> closure = new Closure<SpotlightModelListener>() {
            public void execute(SpotlightModelListener listener) {
                listener.spotlightsUpdated();
            }
        };
        collectionUtils.forAllDo(listeners, closure);
    }

    protected void fireIsEnabledUpdated() {
        Closure<SpotlightModelListener> closure = new Closure<SpotlightModelListener>() {
            public void execute(SpotlightModelListener listener) {
                listener.isEnabledUpdated();
            }
        };
        collectionUtils.forAllDo(listeners, closure);
    }

    public void addListener(SpotlightModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SpotlightModelListener listener) {
        listeners.remove(listener);
    }
}
