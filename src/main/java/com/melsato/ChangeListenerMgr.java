/*
 * Keeps a list of ChangeListeners and sends each ChangeEvent to all of them in registration order
 * through CollectionUtilsImpl.forAllDo. Every method synchronizes on the manager, so dispatch
 * holds the lock while each listener runs.
 */
package com.melsato;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Helper class that manages registered ChangeListeners and dispatches
 * change events to them.
 *
 */
public class ChangeListenerMgr {
  private final CollectionUtils collectionUtils = new CollectionUtilsImpl();
  private final Collection<ChangeListener> listeners = new LinkedList<ChangeListener>();
  /**
   * Set only by the one-argument constructor, and needed by the no-argument dispatch.
   */
  private Object source;

  public ChangeListenerMgr() {
  }

  public ChangeListenerMgr(Object source) {
    this();
    this.source = source;
  }

  public synchronized void add(ChangeListener listener) {
    listeners.add(listener);
  }

  public synchronized void remove(ChangeListener listener) {
    listeners.remove(listener);
  }

  public synchronized void removeAll() {
    listeners.clear();
  }

  public synchronized Iterator getAll() {
    // The iterator walks the internal list itself rather than a copy.
    return listeners.iterator();
  }

  public synchronized void dispatch(final ChangeEvent e) {
    final Closure<ChangeListener> closure = new Closure<ChangeListener>() {
      @Override
      public void execute(ChangeListener listener) {
        listener.stateChanged(e);
      }
    };
    collectionUtils.forAllDo(listeners, closure);
  }

  public synchronized void dispatchWithSource(Object source) {
    dispatch(new ChangeEvent(source));
  }

  public synchronized void dispatch() {
    if (source != null) {
      dispatch(new ChangeEvent(source));
    } else {
      // When there is no source, no event is sent; the assert reports this only when assertions
      // are enabled.
      assert false : "The simplified version of ChangeListenerMgr.dispatchmust be called on a ChangeListenerMgr that was created with a valid source object.";
    }
  }
}
