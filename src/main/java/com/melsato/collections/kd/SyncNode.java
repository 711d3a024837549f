/*
 * Handoff state shared by KdIterator and the search thread.
 */
package com.melsato.collections.kd;

public class SyncNode<Element> {

  protected boolean needNext;

  protected boolean nextShouldFetch = true;

  protected Element latestNode;

  protected volatile boolean requestCancel;

}
