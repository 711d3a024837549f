/*
 * Two-dimensional comparator for Node2D, where axis 0 is x and axis 1 is y. Range tests treat a
 * leaf as a 5 by 5 box. A split node's region is the rectangle bounded by the nearest ancestor
 * splits on each side of its split element.
 */
package com.melsato.collections.kd;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class Node2DComparator<N extends Node2D> extends KdComparator<N> {

  public Node2DComparator() {
    super(2);
  }

  @Override
  public int compare(final N node1, final N node2) {
    // Shorts widen to int, so the difference cannot overflow.
    return node1.coord[axis] - node2.coord[axis];
  }

  @Override
  public int distance(final N search, final N node) {
    final Point2D ptSearch = new Point2D.Double(search.coord[0], search.coord[1]);
    final Point2D ptNode = new Point2D.Double(node.coord[0], node.coord[1]);
    return (int) ptSearch.distance(ptNode);
  }

  @Override
  public boolean isInRange(final N node, final Rectangle range) {

    // A node at (10, 10) covers [10, 15) on each axis, so a range starting at x = 14 still catches
    // it.
    final Rectangle rectNode = new Rectangle(node.coord[0], node.coord[1], 5, 5);

    return rectNode.intersects(range);
  }

  @Override
  public boolean intersects(final N node, final Rectangle range,
      final List<N> visited) {
    final Rectangle region = calcRegion(node, visited);
    return range.intersects(region);
  }

  @Override
  public boolean contains(N node, Rectangle range, List<N> visited) {
    final Rectangle region = calcRegion(node, visited);
    return range.contains(region);
  }
  
  private Rectangle calcRegion(N lastSplit, final List<N> visited){
    // With no bounds, the width is (2^30 - 1) - (-2^30) = Integer.MAX_VALUE, the largest value
    // that fits.
    int xLeft = -1 << 30;
    int yLeft = -1 << 30;
    int xRight = (1 << 30) - 1;
    int yRight = (1 << 30) - 1;

    if (!visited.isEmpty()) {
      final List<Short> xs = new ArrayList<Short>(visited.size());
      final List<Short> ys = new ArrayList<Short>(visited.size());

      for (int i = 0; i < visited.size(); i++) {
        N node = visited.get(i);
        // Visited index i is depth i, so even entries split on x and odd entries split on y.
        switch (axisFromLevel(i)) {
          case 0:
            xs.add(node.coord[0]);
            break;
          case 1:
            ys.add(node.coord[1]);
            break;
        }
      }

      // Example: a visited x of 100 with lastSplit x of 40 gives xRight = 100. Coordinates equal
      // to lastSplit's set no bound.
      for (Short x : xs) {
        if (x < lastSplit.coord[0]) {
          xLeft = Math.max(xLeft, x);
        }
        if (x > lastSplit.coord[0]) {
          xRight = Math.min(xRight, x);
        }
      }

      for (Short y : ys) {
        if (y < lastSplit.coord[1]) {
          yLeft = Math.max(yLeft, y);
        }
        if (y > lastSplit.coord[1]) {
          yRight = Math.min(yRight, y);
        }
      }
    }

    return new Rectangle(xLeft, yLeft, xRight - xLeft, yRight - yLeft);    
  }
}
