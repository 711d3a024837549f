/*
 * Builds a k-d tree by median splits and answers range searches on a separate thread. build
 * partitions the elements recursively, cycling the comparator's axis by depth. Each iterator from
 * search(Rectangle) starts a KdIterator whose thread runs search(Rectangle, SyncNode). That search
 * walks the tree depth-first, keeping the path of split elements on a stack so the comparator can
 * bound each branch's region, and posts matching leaves one at a time, blocking until the consumer
 * asks.
 */
package com.melsato.collections.kd;

import jal.objects.BinaryPredicate;
import jal.objects.Sorting;

import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * <p>A k-d tree built by splitting the elements at the median along
 * alternating axes. Leaves are the elements themselves; inner nodes are
 * {@link KdTreeSplitNode}s.</p>
 *
 * <p>This class supports efficient range searching.</p>
 *
 * @param <Element> the element type stored in the leaves
 */
public class KdTree<Element extends KdTreeNode> {

  /**
   * Less-than predicate for nth_element, using the comparator's current axis.
   */
  private final BinaryPredicate predicate = new BinaryPredicate() {
    public boolean apply(final Object node1, final Object node2) {
      return kdComparator.compare((Element) node1, (Element) node2) < 0;
    }
  };

  private final KdComparator<Element> kdComparator;

  private KdTreeNode<Element> root;

  /**
   * Counts leaves plus split nodes, so n ≥ 1 elements end as 2n - 1; for example, 4 elements give
   * 7.
   */
  private int sizeAll;

  private int sizeElements;

  public KdTree(final KdComparator<Element> kdComparator) {
    this.kdComparator = kdComparator;
    this.root = null;
  }

  /**
   * The root iterates its leaves from left to right; before any non-empty build there is no root
   * and an empty list is returned.
   */
  public Iterable<Element> getRootIterator() {
    return (root == null) ? Collections.<Element>emptyList() : root;
  }

  public int getSizeAll() {
    return sizeAll;
  }

  public int getSizeElements() {
    return sizeElements;
  }

  public void build(final List<Element> elements) {

    sizeAll = sizeElements = elements.size();
    if (elements.isEmpty()) {
      return;
    }
    root = build(elements, 0);
  }

  private KdTreeNode<Element> build(final List<Element> elements, final int level) {

    // A single element becomes a leaf. The halves below are never empty, because n ≥ 2 gives sizes
    // n/2 and n - n/2, both at least 1.
    if (elements.size() == 1) {
      return elements.get(0);
    }

    kdComparator.setAxisFromLevel(level);

    // Partitioning works on a fresh array, so the caller's list keeps its order. After
    // nth_element, index n/2 holds the median by the current axis.
    final Element[] a = toArray(elements);
    Sorting.nth_element(a, 0, elements.size() / 2, elements.size(), predicate);

    final List<Element> elements2 = Arrays.asList(a);

    final int size2 = elements2.size() / 2;
    final KdTreeNode left = build(elements2.subList(0, size2), level + 1);
    final KdTreeNode right = build(elements2.subList(size2, elements2.size()), level + 1);

    sizeAll += 1;
    // The split element is the first of the right half, so it also appears as a leaf there: 5
    // elements split into 2 and 3, with index 2 as the split.
    return new KdTreeSplitNode<Element>(elements2.get(size2), left, right);
  }

  public Iterable<Element> search(final Rectangle range) {
    return new Iterable<Element>() {
      @Override
      public Iterator<Element> iterator() {
        return new KdIterator<Element>(KdTree.this, range);
      }
    };
  }

  /**
   * Producer side: after the walk, waits for one more request and posts null as the end marker.
   * With latestNode null and nextShouldFetch false, every later hasNext returns false without
   * waiting on the finished thread.
   */
  protected void search(final Rectangle range, final SyncNode<Element> sync) {

    final Stack<Element> visited = new Stack<Element>();

    if (root != null) {
      search(root, range, sync, visited);
    }

    // if not canceled by now signal that there are no more elements
    try {
      synchronized (sync) {
        while (!sync.needNext) {
          if (evalRequestCancel(sync)) {
            return;
          }
          sync.wait();
        }
        sync.latestNode = null;
        sync.needNext = false;
        sync.nextShouldFetch = false;
        sync.notify();
      }
    } catch (InterruptedException ex) {
      throw new IllegalStateException("startBitCombinationsIteration shouldn't have been interrupted");
    }
  }

  private void search(final KdTreeNode<Element> node, final Rectangle range,
      final SyncNode<Element> sync, final Stack<Element> visited) {
    if (isLeaf(node)) {
      if (intersects(node, range, visited)) {
        notifyLeafFound((Element) node, sync);
      }
      return;
    }

    final KdTreeSplitNode<Element> treeSplitNode = (KdTreeSplitNode<Element>) node;

    // visited holds the ancestors' split elements, with index i at depth i, which Node2DComparator
    // uses to infer each split's axis.
    visited.push(treeSplitNode.getSplit());

    searchBranch(treeSplitNode.getLeft(), range, sync, visited);
    searchBranch(treeSplitNode.getRight(), range, sync, visited);

    visited.pop();
  }

  /**
   * Blocks until the consumer sets needNext, rechecking for cancellation after every wake, then
   * posts the element and wakes the consumer.
   */
  private void notifyLeafFound(final Element element, final SyncNode<Element> sync) {
    try {
      synchronized (sync) {
        while (!sync.needNext) {
          if (evalRequestCancel(sync)) {
            return;
          }
          sync.wait();
        }
        sync.latestNode = element;
        sync.needNext = false;
        sync.notify();
      }
    } catch (InterruptedException ex) {
      throw new IllegalStateException("startBitCombinationsIteration shouldn't have been interrupted");
    }
  }

  /**
   * On cancel, a posted element not yet consumed is withdrawn and the end is posted, so the
   * consumer sees the end whether or not it already waits.
   */
  private boolean evalRequestCancel(final SyncNode<Element> sync) {
    if (sync.requestCancel) {
      sync.latestNode = null;
      sync.needNext = false;
      sync.nextShouldFetch = false;
      // Callers hold sync's monitor, which notify requires.
      sync.notify();

      return true;
    }

    return false;
  }

  private void searchBranch(final KdTreeNode<Element> branch, final Rectangle range,
      final SyncNode<Element> sync, final Stack<Element> visited) {

    // Once cancellation is requested and no posted element is pending, descent stops.
    if (sync.requestCancel && sync.latestNode == null) {
      return;
    }

    // A branch whose region lies wholly inside the range yields all its leaves without further
    // tests; a branch that only overlaps is searched node by node.
    if (contains(branch, range, visited)) {
      traverseAllLeafs(branch, sync);
    } else if (intersects(branch, range, visited)) {
      search(branch, range, sync, visited);
    }
  }

  private void traverseAllLeafs(final KdTreeNode<Element> elementNode,
      final SyncNode<Element> sync) {

    for (Element element : elementNode) {

      if (sync.requestCancel && sync.latestNode == null) {
        return;
      }
      
      notifyLeafFound(element, sync);
    }
  }

  private boolean intersects(final KdTreeNode<Element> node, final Rectangle range,
      final List<Element> visited) {

    if (KdTree.isLeaf(node)) {
      return kdComparator.isInRange((Element) node, range);
    } else {
      final KdTreeSplitNode<Element> splitNode = (KdTreeSplitNode<Element>) node;
      return kdComparator.intersects(splitNode.getSplit(), range, visited);
    }
  }

  private boolean contains(final KdTreeNode<Element> node, final Rectangle range,
      final List<Element> visited) {

    if (KdTree.isLeaf(node)) {
      return kdComparator.isInRange((Element) node, range);
    } else {
      final KdTreeSplitNode<Element> splitNode = (KdTreeSplitNode<Element>) node;
      return kdComparator.contains(splitNode.getSplit(), range, visited);
    }
  }

  private Element[] toArray(final Collection c) {
    // The array takes the runtime class of the first element, so every element must be an instance
    // of that class, or toArray throws ArrayStoreException.
    Class clazz = c.iterator().next().getClass();

    return (Element[]) c.toArray((KdTreeNode[]) Array.newInstance(clazz, c.size()));
  }

  public static boolean isLeaf(final KdTreeNode node) {
    return !(node instanceof KdTreeSplitNode);
  }
}
