/*
 * Turns a range search into an Iterator. The constructor starts a daemon thread that runs the
 * tree's search, and the two sides hand over one element at a time through a SyncNode under its
 * monitor. hasNext sets needNext, wakes the searcher and waits for a posted element, where null
 * means the end. next marks that the following hasNext must fetch again, so repeated hasNext calls
 * reuse the posted element.
 */
package com.melsato.collections.kd;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class KdIterator<Element extends KdTreeNode> implements Iterator<Element> {

  private final SyncNode<Element> sync = new SyncNode<Element>();

  public KdIterator(final KdTree<Element> kdTree, final Rectangle range) {
    final Thread searchThread = new Thread(new Runnable() {
      public void run() {
        kdTree.search(range, sync);
      }
    });
    searchThread.setDaemon(true);
    searchThread.setName("KDI-kdt:" + kdTree.hashCode());

    searchThread.start();
  }

  /**
   * The search thread checks this flag while it waits and before each branch or leaf.
   */
  public void cancelSearch() {
    synchronized (sync) {
      sync.requestCancel = true;
      sync.notify();
    }
  }

  @Override
  public boolean hasNext() {
    if (!sync.nextShouldFetch) {
      return sync.latestNode != null;
    }

    sync.nextShouldFetch = false;

    try {
      synchronized (sync) {
        sync.needNext = true;
        sync.notify();
        sync.wait();
      }

      return sync.latestNode != null;
    } catch (InterruptedException ex) {
      throw new IllegalStateException("hasNext should not have been interrupted");
    }
  }

  @Override
  public Element next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }

    sync.nextShouldFetch = true;
    return sync.latestNode;
  }

  /**
   * Not supported.
   */
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
