/*
 * Inner tree node holding a split element and two subtrees. The split element is also a leaf
 * within the right subtree, and iterating the node yields every leaf beneath it.
 */
package com.melsato.collections.kd;

import java.util.Iterator;

public class KdTreeSplitNode<Element extends KdTreeNode> implements KdTreeNode<Element> {

  private final Element split;
  private final KdTreeNode left;
  private final KdTreeNode right;

  public KdTreeSplitNode(final Element split, final KdTreeNode left, final KdTreeNode right) {
    this.split = split;
    this.left = left;
    this.right = right;
  }

  public Element getSplit() {
    return split;
  }

  public KdTreeNode getLeft() {
    return left;
  }

  public KdTreeNode getRight() {
    return right;
  }

  @Override
  public Iterator<Element> iterator() {
    return new KdTreeIterator<Element>(this);
  }
}
