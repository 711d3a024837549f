/*
 * Wraps a BasicImageModel bean for binding-based screens and turns user actions into bean changes:
 * zoom steps, fitting a 4096-pixel image into the view, layer toggles, location validation and
 * placing statistics rectangles. Validation results reach the owned ValidationResultModel only
 * when updateValidationResult is called. resetView reads the component given to setImageView, so
 * that must be set first.
 */
package com.melsato.image.viewer.model;

import com.melsato.MathUtilities;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;
import com.jgoodies.validation.util.PropertyValidationSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BasicImagePresentationModel<T extends BasicImageModel> extends PresentationModel<T> {

  private static final int IMAGE_SIZE = 4096;

  protected final Log log = LogFactory.getLog(getClass());

  private static final Resources RESOURCES = ResourceFactory.get(BasicImagePresentationModel.class);

  private final ValidationResultModel validationResultModel = new DefaultValidationResultModel();
  private Component imageView;

  public BasicImagePresentationModel(final T imageBean) {
    super(imageBean);
  }

  public void locationVisible(final boolean visible) {
    this.getBean().setLocationVisible(visible);
  }

  /**
   * Zooms by 30% of the current scale per step, kept between 0.1 and 100.
   */
  public void adjustScale(final int adjustment) {
    // A positive adjustment zooms out and a negative one zooms in: scale 2 with adjustment 1 gives
    // 2 - 0.6 = 1.4, adjustment -1 gives 2.6, and adjustment 4 gives -0.4, which the clamp lifts
    // to 0.1.
    double scaleTarget = this.getBean().getScale() + (this.getBean().getScale() * (0.3 * (-1 * adjustment)));
    scaleTarget = Math.max(scaleTarget, 0.1);
    scaleTarget = Math.min(scaleTarget, 100.0);
    this.getBean().setScale(scaleTarget);
  }

  public ValidationResultModel getValidationResultModel() {
    return this.validationResultModel;
  }

  public void updateValidationResult() {
    final ValidationResult result = validate();
    this.validationResultModel.setResult(result);
  }

  public void resetView() {
    final Dimension imageDim = new Dimension(IMAGE_SIZE, IMAGE_SIZE);
    if (UIUtilities.is2D(imageDim)) {
      // imageView must already be set, or this throws a NullPointerException.
      final Dimension componentSize = this.imageView.getSize();
      if (UIUtilities.is2D(componentSize)) {
        // Ratios of the component to the image on each axis, e.g. a 1024 by 768 view gives 0.25
        // and 0.1875; both go with 1/32 to MathUtilities.between to pick the new scale.
        final double scaleWidth = componentSize.getWidth() / imageDim.getWidth();
        final double scaleHeight = componentSize.getHeight() / imageDim.getHeight();
        final double scale = MathUtilities.between(scaleWidth, 1 / 32.0, scaleHeight);
        this.getBean().setScale(scale);
      }
    }
  }

  public void toggleImageLayer() {
    this.getBean().setImagesVisible(!this.getBean().isImagesVisible());
  }

  public void toggleQuadrantsLayer() {
    this.getBean().setQuadrantsVisible(!this.getBean().isQuadrantsVisible());
  }

  protected ValidationResult validate() {
    final PropertyValidationSupport beanValidator = new PropertyValidationSupport(getBean(), "ImageBean");
    final String locationString = this.getBean().getLocationString();
    final LocationType locationType = LocationType.parseType(locationString);
    // An empty location passes; only text that LocationType cannot classify is an error, filed
    // under the LocationString property name with the prompt and invalid-location texts joined by
    // a space.
    if (!this.getBean().getLocationString().isEmpty() && locationType == LocationType.Unknown) {
      beanValidator.addError(BasicImageModel.Property.LocationString.name(), createValidatorMessage());
    }
    return beanValidator.getResult();
  }

  private static String createValidatorMessage() {
    return new StringBuilder(200).append(RESOURCES.getString("location.prompt")).append(' ')
      .append(RESOURCES.getString("location.invalid")).toString();
  }

  public Component getImageView() {
    return this.imageView;
  }

  public void setImageView(final Component imageView) {
    this.imageView = imageView;
  }

  public void addSingleStatistics() {
    // Adds a box of relative size 50 around the mouse point at the front of the list, selects it,
    // and computes statistics for that box alone.
    this.getBean().updateStatistic(this.getBean().addStatistics(50));
  }

  public void addQuadrantStatistics() {
    // The positions assume a 4096-pixel image: multiples of middle give 1024, 2048 and 3072, and
    // each box is 307 pixels square with its top-left corner at the given point, so the first four
    // sit one in each quadrant.
    final int size = 307;
    final int middle = 1024;
    final Dimension dimension = new Dimension(size, size);
    final List<BoundedStatistics> added = new ArrayList<BoundedStatistics>(12);
    // Start with the lower left rectangle and go clockwise
    addStatistics(added, 0, new Point(middle, middle * 3), dimension);
    addStatistics(added, 1, new Point(middle, middle), dimension);
    addStatistics(added, 2, new Point(middle * 3, middle), dimension);
    addStatistics(added, 3, new Point(middle * 3, middle * 3), dimension);
    // Start with the left rectangle and go clockwise from the middle
    addStatistics(added, 4, new Point(middle, middle * 2), dimension);
    addStatistics(added, 5, new Point(middle, 0), dimension);
    addStatistics(added, 6, new Point(middle * 3, 0), dimension);
    addStatistics(added, 7, new Point(middle * 3, middle * 2), dimension);
    // Start with the lower left rectangle and go clockwise
    addStatistics(added, 8, new Point(0, middle * 3), dimension);
    addStatistics(added, 9, new Point(0, middle), dimension);
    addStatistics(added, 10, new Point(middle * 2, middle), dimension);
    addStatistics(added, 11, new Point(middle * 2, middle * 3), dimension);
    // Only the boxes actually added here get their statistics computed, in one background batch;
    // the last one added ends up selected.
    this.getBean().updateStatistics(added);
  }

  private void addStatistics(final Collection<BoundedStatistics> stats, final int index, final Point point,
      final Dimension dimension) {
    final Rectangle bounds = new Rectangle(point, dimension);
    // A box whose rectangle is already in the list is skipped, so a second run adds nothing; since
    // each skipped box is already in the list, later insert indexes never exceed its size.
    if (!this.getBean().isContainingStatistics(bounds)) {
      stats.add(this.getBean().addStatistics(index, bounds));
    }
  }

  public void removeSelectedStatistics() {
    this.getBean().removeSelectedStatistics();
  }

  public void clearStatistics() {
    this.getBean().clearStatistics();
  }

}
