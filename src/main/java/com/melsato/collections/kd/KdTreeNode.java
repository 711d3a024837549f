package com.melsato.collections.kd;

/**
 * <p>A node of a k-d tree: either a leaf element or a split node. Iterating a
 * node yields the leaf elements below it.</p>
 *
 * @param <Element> the element type stored in the leaves
 */
public interface KdTreeNode<Element extends KdTreeNode> extends Iterable<Element> {

}
