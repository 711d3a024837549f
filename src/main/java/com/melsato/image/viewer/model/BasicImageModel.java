/*
 * Holds the observable state of one image view: the loaded camera image and its camera type, the
 * zoom scale, the mouse point, a location search, layer and control flags, brightness, and a list
 * of statistics rectangles. Every setter hands its property and value to the inherited changer,
 * and getters read the matching fields. Several setters chain on: a camera type resets brightness,
 * a location string moves the centre and zoom, and a new image recomputes every rectangle's
 * statistics. Statistics are computed on a new background thread per batch, which shares the
 * rectangle objects with the caller.
 */
package com.melsato.image.viewer.model;

import com.melsato.ChangeModel;
import com.melsato.MathUtilities;
import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.jgoodies.common.collect.ArrayListModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Stores data about an image in the image viewer. */
public class BasicImageModel extends ChangeModel<BasicImageModel.Property> {

  private static final Log LOG = LogFactory.getLog(BasicImageModel.class);

  /**
   * Lowest scale used when jumping to a location; a smaller current scale is raised to it, while a
   * larger one is kept.
   */
  private static final double GOTO_MIN_SCALE = 10.0;

  private boolean available;
  private CameraImage cameraImage;
  private Point mousePoint;

  public enum Property {
    Available, CameraImage, CameraType, MousePoint, ImagesVisible, QuadrantsVisible, LocationString,
    LocationVisible, LocationCenter, Scale, Outline, OutlineRescale, Statistics, StatisticSelected, Brightness,
    Intensity, PaletteVisible, BrightnessControlVisible
  }

  private Shape outline = new Rectangle();
  private Shape outlineRescale = new Rectangle();

  /**
   * Starts as an ArrayListModel with room for 20 entries; setStatistics hands the changer a
   * synchronized wrapper of the given list instead.
   */
  private List<BoundedStatistics> statistics = new ArrayListModel<BoundedStatistics>(20);
  private BoundedStatistics statisticSelected;
  private boolean imagesVisible = true;
  private boolean quadrantsVisible = true;
  private double brightness;
  private int intensity;
  private Point locationCenter;
  private String locationString = "";
  private boolean locationVisible;
  private double scale = 0.1;
  private CameraType cameraType;
  private boolean paletteVisible = true;
  private boolean brightnessControlVisible;

  public BasicImageModel() {}

  public CameraType getCameraType() {
    return cameraType;
  }

  /**
   * The type must not be null, since its default brightness is read straight after; choosing a
   * type therefore also replaces any brightness set earlier.
   */
  public void setCameraType(final CameraType type) {
    changer.change(Property.CameraType, type);
    setBrightness(type.getDefaultBrightness());
  }

  public Point getMousePoint() {
    return mousePoint;
  }

  public void setMousePoint(final Point newPoint) {
    changer.change(Property.MousePoint, newPoint);
  }

  public Shape getOutline() {
    return outline;
  }

  public void setOutline(final Shape outline) {
    changer.change(Property.Outline, outline);
  }

  public Shape getOutlineRescale() {
    return outlineRescale;
  }

  public void setOutlineRescale(final Shape outlineRescale) {
    changer.change(Property.OutlineRescale, outlineRescale);
  }

  public List<BoundedStatistics> getStatistics() {
    return statistics;
  }

  public void setStatistics(final List<BoundedStatistics> statistics) {
    changer.change(Property.Statistics, Collections.synchronizedList(statistics));
  }

  public BoundedStatistics getStatisticSelected() {
    return statisticSelected;
  }

  public void setStatisticSelected(final BoundedStatistics statisticSelected) {
    changer.change(Property.StatisticSelected, statisticSelected);
  }

  public String getLocationString() {
    return locationString;
  }

  /**
   * The location type and centre are worked out from the stored field, so updateLocation must run
   * after the change call; then the zoom is raised to at least 10.0, e.g. a scale of 0.1 becomes
   * 10.0 while 25.0 is left alone.
   */
  public void setLocationString(final String location) {
    changer.change(Property.LocationString, location);
    updateLocation();
    if (this.scale < GOTO_MIN_SCALE) {
      setScale(GOTO_MIN_SCALE);
    }
  }

  /**
   * Dispatches on the kind of text LocationType recognises; for any other kind the previous centre
   * is kept.
   */
  protected void updateLocation() {
    switch (LocationType.parseType(this.locationString)) {
      case Accno:
        setLocationCenter(LocationType.findLocationByAccno(this.locationString));
        break;
      case Point:
        setLocationCenter(LocationType.findLocationByPoint(this.locationString));
        break;
      case WellID:
        setLocationCenter(LocationType.findLocationByWellID(this.locationString));
        break;
      default:
        break;
    }
  }

  public boolean isLocationVisible() {
    return locationVisible;
  }

  public void setLocationVisible(final boolean visible) {
    changer.change(Property.LocationVisible, visible);
  }

  public Point getLocationCenter() {
    return locationCenter;
  }

  public void setLocationCenter(final Point locationCenter) {
    this.locationCenter = null;
    changer.change(Property.LocationCenter, locationCenter);
  }

  public double getScale() {
    return scale;
  }

  public void setScale(final double scale) {
    // Zero, negative values and values MathUtilities treats as equivalent to zero are logged and
    // dropped, leaving the old scale in place.
    if (scale < 0.0 || MathUtilities.equivalent(scale, 0.0)) {
      LOG.warn("Negative setScale - ignored: " + scale);
    } else {
      changer.change(Property.Scale, scale);
    }
  }

  public double getBrightness() {
    return brightness;
  }

  public void setBrightness(final double brightnessValue) {
    changer.change(Property.Brightness, brightnessValue);
  }

  public boolean isImagesVisible() {
    return imagesVisible;
  }

  public void setImagesVisible(final boolean visible) {
    changer.change(Property.ImagesVisible, visible);
  }

  public boolean isQuadrantsVisible() {
    return quadrantsVisible;
  }

  public void setQuadrantsVisible(final boolean visible) {
    changer.change(Property.QuadrantsVisible, visible);
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(final boolean available) {
    changer.change(Property.Available, available);
  }

  public CameraImage getCameraImage() {
    return cameraImage;
  }

  public void setCameraImage(final CameraImage data) {
    changer.change(Property.CameraImage, data);

    updateAllStatistics();
  }

  /**
   * Reports the raw pixel value under the point through setIntensity, or -1 when no image is
   * loaded; cameraType must be set whenever an image is.
   */
  public void updateIntensity(final Point point) {
    int updatedIntensity = -1;
    if (cameraImage != null) {
      int value = 0;
      try {
        // If the read fails the error is logged and 0 is reported rather than -1.
        value = cameraImage.getOriginalDataValue(point, cameraType.getDcOffset());
      } catch (ImageException e) {
        LOG.error(e.getMessage(), e);
      }
      // For GSJuniorA16 and GSJuniorUnbinned the value is converted with IntensityTransformer from
      // this type's DC offset to GSJuniorA's offset, declared as 500.
      if (cameraType.isJunior16Bit()) {
        value = IntensityTransformer.transformFrom16To14(value, cameraType.getDcOffset(),
            CameraType.GSJuniorA.getDcOffset());
      }
      updatedIntensity = value;
    }
    setIntensity(updatedIntensity);

  }

  public int getIntensity() {
    return intensity;
  }

  public void setIntensity(final int newIntensity) {
    changer.change(Property.Intensity, newIntensity);
  }

  public boolean isPaletteVisible() {
    return paletteVisible;
  }

  public void setPaletteVisible(final boolean newPaletteVisible) {
    changer.change(Property.PaletteVisible, newPaletteVisible);
  }

  public boolean isBrightnessControlVisible() {
    return brightnessControlVisible;
  }

  public void setBrightnessControlVisible(final boolean brightnessControlVisible) {
    changer.change(Property.BrightnessControlVisible, brightnessControlVisible);
  }

  public void switchBrightnessControlVisible() {
    this.setBrightnessControlVisible(!this.brightnessControlVisible);
  }

  /** Check if this rectangle has not already been used. */
  public boolean isContainingStatistics(final Rectangle bounds) {
    // Uses the boundary's equals, so only an identical rectangle counts as used; overlapping ones
    // do not.
    for (BoundedStatistics stat : this.statistics) {
      if (stat.getBoundary().equals(bounds)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Calculate the rectangle around the mousePoint by relative size and add it at the start of the list.
   */
  public BoundedStatistics addStatistics(final int relativeSize) {
    // The side is relativeSize divided by the scale and truncated, then the box is centred on the
    // mouse point: relativeSize 50 at scale 0.5 gives a 100 by 100 box, and a mouse at (400, 300)
    // puts its corner at (350, 250).
    final Dimension size = new Dimension((int) (relativeSize / this.scale), (int) (relativeSize / this.scale));
    // getLocation returns a copy, so translating it leaves mousePoint unchanged; mousePoint must
    // not be null here.
    final Point addLocation = this.mousePoint.getLocation();
    addLocation.translate(-(int) (size.width / 2), -(int) (size.height / 2));
    return addStatistics(0, new Rectangle(addLocation, size));
  }

  /** Add a new statistics rectangle by index in the list and share the details back. */
  public BoundedStatistics addStatistics(final int index, final Rectangle bounds) {
    // Quadrants are judged against the loaded image size, or a 4096 by 4096 default without an
    // image; the index must lie between 0 and the list size, and the new entry becomes the
    // selection.
    final BoundedStatistics boundedStatistic = new BoundedStatistics();
    // Update the new bounds and quadrants
    boundedStatistic.update(this.cameraImage == null ? new Dimension(4096, 4096) : this.cameraImage.getDimension(),
        bounds);
    this.statistics.add(index, boundedStatistic);
    setStatisticSelected(boundedStatistic);
    return boundedStatistic;
  }

  public void removeSelectedStatistics() {
    // Selection moves to the entry that slid into the removed slot, or to the new last one:
    // removing index 2 of three leaves two and selects index 1. If the list empties, or the
    // selection was not in it, the index ends up negative and the selection becomes null.
    int index = this.statistics.indexOf(this.statisticSelected);
    this.statistics.remove(this.statisticSelected);
    if (index >= this.statistics.size()) {
      index = this.statistics.size() - 1;
    }
    setStatisticSelected(index < 0 ? null : this.statistics.get(index));
  }

  public void clearStatistics() {
    this.statistics.clear();
    setStatisticSelected(null);
  }

  public void updateAllStatistics() {
    // The background thread iterates a snapshot, so later edits to the shared list do not disturb it.
    updateStatistics(new ArrayList<BoundedStatistics>(this.statistics));
  }

  public void updateStatistic(final BoundedStatistics boundedStatistics) {
    updateStatistics(Arrays.asList(boundedStatistics));
  }

  /** Run all the updates on one background thread. */
  public void updateStatistics(final Iterable<BoundedStatistics> updatedStats) {
    // Nothing is started when no image is loaded or the batch is empty; otherwise one new thread
    // named updateStatistics works through the whole batch in order.
    if (isStatisticsApplicable(updatedStats)) {
      new Thread(new Runnable() {

        @Override
        public void run() {
          for (BoundedStatistics stats : updatedStats) {
            updateStatisticsTask(stats);
          }
        }
      }, "updateStatistics").start();
    }
  }

  private boolean isStatisticsApplicable(final Iterable<BoundedStatistics> updatedStats) {
    return this.cameraImage != null && updatedStats.iterator().hasNext();
  }

  private void updateStatisticsTask(final BoundedStatistics stats) {
    // The image is read again on the worker thread, so if it has been cleared meanwhile the
    // remaining entries are skipped; results are stored with setStatistics from this thread, not
    // the caller's.
    if (this.cameraImage != null) {
      try {
        ImageStatistics updatedStatistics = this.cameraImage.getStatistics(stats.getBoundary(),
            this.cameraType.getDcOffset());
        stats.setStatistics(updatedStatistics);
      } catch (ImageException e) {
        LOG.error("Image statistics failed. " + e.getMessage(), e);
      }
    }
  }

}
