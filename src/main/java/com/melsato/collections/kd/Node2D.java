/*
 * Tree leaf at a point whose coord[0] and coord[1] are x and y; iterating it yields itself.
 */
package com.melsato.collections.kd;

import java.util.Iterator;

public class Node2D implements KdTreeNode<Node2D> {

  public final short[] coord;

  public Node2D(final short[] coord) {
    this.coord = coord;
  }

  @Override
  public Iterator<Node2D> iterator() {
    return new KdTreeIterator<Node2D>(this);
  }

  @Override
  public String toString() {
    return coord[0] + ", " + coord[1];
  }
}
