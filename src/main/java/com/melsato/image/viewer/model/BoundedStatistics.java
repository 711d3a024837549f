/*
 * Ties one statistics rectangle to the image quadrants it overlaps, its computed ImageStatistics
 * and a short text label. update derives the quadrant numbers, 1 to 4, for a given image size and
 * then stores the rectangle; setting either the quadrants or the boundary rebuilds the label from
 * both fields.
 */
package com.melsato.image.viewer.model;

import com.melsato.ChangeModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Simple way to store the statistics details with the boundary and quadrant it relates
 * to.
 */
public class BoundedStatistics extends ChangeModel<BoundedStatistics.Property> {

  private static final int[] NO_QUADRANTS = new int[0];

  private Shape boundary = new Rectangle(0, 0, 0, 0);
  private int[] quadrants = NO_QUADRANTS;
  private ImageStatistics statistics = new ImageStatistics(0, 0, 0.0, 0.0);
  private String locationDetails = "";

  /**
   * Quadrants are numbered from lower left clockwise: for 4096 by 4096, number 1 is (0, 2048,
   * 2048, 2048) and number 3 is (2048, 0, 2048, 2048). Integer halving leaves an odd last row or
   * column outside every quadrant.
   */
  private static Rectangle[] calculateQuadrants(final Dimension imageSize) {
    Rectangle[] quadrants = new Rectangle[4];
    quadrants[0] = new Rectangle(0, imageSize.height / 2, imageSize.width / 2, imageSize.height / 2);
    quadrants[1] = new Rectangle(0, 0, imageSize.width / 2, imageSize.height / 2);
    quadrants[2] = new Rectangle(imageSize.width / 2, 0, imageSize.width / 2, imageSize.height / 2);
    quadrants[3] = new Rectangle(imageSize.width / 2, imageSize.height / 2, imageSize.width / 2, imageSize.height / 2);
    return quadrants;
  }

  /** Update the quadrants affected and store that too. */
  public void update(final Dimension imageSize, final Rectangle rectangle) {
    Collection<Integer> quadNumbers = new ArrayList<Integer>(4);
    final Rectangle[] quadrants = calculateQuadrants(imageSize);
    int quadNumber = 1;
    for (Rectangle quad : quadrants) {
      // Rectangle.intersects needs a shared area, so a box that only touches a quadrant's edge
      // does not count; a 100-pixel box at (2000, 2000) on a 4096 image overlaps all four and
      // gives 1, 2, 3, 4.
      if (quad.intersects(rectangle)) {
        quadNumbers.add(quadNumber);
      }
      quadNumber++;
    }
    int i = 0;
    int[] quadrantNums = new int[quadNumbers.size()];
    for (Integer num : quadNumbers) {
      quadrantNums[i++] = num;
    }
    // The quadrants are stored before the boundary; the label built during setQuadrants still
    // shows the old corner, and setBoundary then rebuilds it with both new values.
    setQuadrants(quadrantNums);
    setBoundary(rectangle);
  }

  public enum Property {
    Boundary, Quadrants, Statistics, LocationDetails
  }

  public BoundedStatistics() {}

  public Shape getBoundary() {
    return this.boundary;
  }

  public void setBoundary(final Shape boundary) {
    changer.change(Property.Boundary, boundary);
    updatelocationDetails();
  }

  public int[] getQuadrants() {
    return this.quadrants;
  }

  public void setQuadrants(final int[] newQuadrants) {
    // The array is copied so that later edits by the caller do not change the stored quadrants.
    final int[] copyOfQuadrants = new int[newQuadrants.length];
    System.arraycopy(newQuadrants, 0, copyOfQuadrants, 0, newQuadrants.length);
    changer.change(Property.Quadrants, copyOfQuadrants);
    updatelocationDetails();
  }

  public ImageStatistics getStatistics() {
    return this.statistics;
  }

  public void setStatistics(final ImageStatistics statistics) {
    changer.change(Property.Statistics, statistics);
  }

  private void updatelocationDetails() {
    final StringBuilder sb = new StringBuilder(50);
    // Built from the stored fields, e.g. quadrants 2 and 3 with a corner at (2000, 500) give "2,
    // 3: 2000, 500".
    sb.append(createQuadrantDetails()).append(": ").append(this.boundary.getBounds().x).append(", ")
      .append(this.boundary.getBounds().y);
    setLocationDetails(sb.toString());
  }

  private String createQuadrantDetails() {
    final StringBuilder sb = new StringBuilder(20);
    for (int quad : this.quadrants) {
      sb.append(quad).append(", ");
    }
    // Drops the trailing separator; with no quadrants the text stays empty and the label starts
    // with ": ".
    if (sb.length() > 0) {
      sb.setLength(sb.length() - 2);
    }
    return sb.toString();
  }

  public String getLocationDetails() {
    return this.locationDetails;
  }

  public void setLocationDetails(final String locationDetails) {
    changer.change(Property.LocationDetails, locationDetails);
  }

}
