/*
 * Yields the leaves under a node from left to right using an explicit stack. next pops a node and
 * returns it if it is a leaf; otherwise it pushes the right child, then the left child, and tries
 * again, so split nodes are never returned. A leaf root yields just itself, once.
 */
package com.melsato.collections.kd;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

class KdTreeIterator<Element extends KdTreeNode> implements Iterator<Element> {

  private final Stack<KdTreeNode> stack = new Stack<KdTreeNode>();

  KdTreeIterator(final KdTreeNode<Element> root) {
    if (root != null) {
      stack.push(root);
    }
  }

  public boolean hasNext() {
    return !stack.empty();
  }

  public Element next() {
    if (!hasNext()) {
      throw new NoSuchElementException("tree ran out of elements");
    }

    final KdTreeNode node = stack.pop();
    if (KdTree.isLeaf(node)) {
      return (Element) node;
    } else {
      final KdTreeSplitNode<Element> treeSplitNode = (KdTreeSplitNode<Element>) node;
      stack.push(treeSplitNode.getRight());
      stack.push(treeSplitNode.getLeft());

      return next();
    }
  }

  public void remove() {
    throw new UnsupportedOperationException("Element removal from " + getClass() + " not supported.");
  }
}
