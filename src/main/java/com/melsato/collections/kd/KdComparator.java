/*
 * Orders k-d elements along one mutable axis and supplies the region tests that range search
 * needs. KdTree.build calls setAxisFromLevel before each partition, and Node2DComparator.compare
 * reads axis, so ordering follows the last call. Levels cycle through the axes: with 2 dimensions,
 * level 3 gives axis 1.
 */
package com.melsato.collections.kd;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.List;

public abstract class KdComparator<C> implements Comparator<C> {

  protected final int dimensions;

  protected int axis;

  protected KdComparator(final int dimensions) {
    this.dimensions = dimensions;
  }

  public void setAxis(int axis) {
    this.axis = axis;
  }

  public int axisFromLevel(int level) {
    return level % dimensions;
  }

  public void setAxisFromLevel(final int level) {
    setAxis(axisFromLevel(level));
  }

  public abstract int distance(final C node1, final C node2);

  public abstract boolean isInRange(final C node, final Rectangle range);

  public abstract boolean intersects(final C splitNode, final Rectangle range,
      List<C> traversedSplits);

  public abstract boolean contains(final C splitNode, final Rectangle range,
      List<C> traversedSplits);
}
