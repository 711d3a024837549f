/*
 * Zooms a set of ScaledPanels in step and repositions the viewport of the enclosing scroll pane so
 * that a chosen anchor stays in place. The anchor is held twice: scaleAtPoint in scaled view
 * pixels and scaleAtPointImage in logical coordinates. Mouse-wheel zoom keeps the anchor under the
 * pointer. setScale in centre mode keeps the current viewport centre centred. setOutlineRescale
 * fits a shape into the viewport. Every change sets each panel's scale, fires a "scale" property
 * change and resizes the view to the image size times the scale.
 */
package com.melsato.image.viewer;

import com.melsato.MathUtilities;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.beans.Model;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.animation.timing.Animator;

public class ScaleHandler extends Model implements MouseWheelListener {

	/**
	 * Lower bound is 1/32 and upper bound 100 times, applied to wheel and fit results.
	 */
	public static final double MIN_SCALE = 0.03125d;
	public static final double MAX_SCALE = 100d;

	private final Log log = LogFactory.getLog(getClass());
	/**
	 * The first panel's scale is treated as the shared scale, so getScale fails with
	 * IndexOutOfBoundsException while this list is empty.
	 */
	private final List<ScaledPanel> scaledPanels;

	private final JViewport viewport;
	private Dimension imageDim;

	private final Animator scalar = new Animator(300);

	private Point scaleAtPoint = new Point();
	private Point2D.Double scaleAtPointImage = new Point2D.Double();
	private boolean scaleViewPointCenter = true;
	private Shape outlineRescale = new Rectangle();

	public ScaleHandler(final ScaledPanel[] scaledPanels, final JViewport viewport, final Dimension imageDim) {
		// Copied into a growable list so that add can append later.
		this.scaledPanels = new ArrayList<ScaledPanel>(Arrays.asList(scaledPanels));
		this.viewport = viewport;
		this.imageDim = imageDim;

		scalar.setAcceleration(.7f);
		scalar.setDeceleration(.3f);

		for (final ScaledPanel canvas : scaledPanels) {
			canvas.setViewport(viewport);
		}
	}

	public Shape getOutlineRescale() {
		return outlineRescale;
	}

	public void setOutlineRescale(final Shape outlineRescale) {
		this.outlineRescale = outlineRescale;
		// The anchor is the centre of the shape's bounds, in logical coordinates, converted to
		// pixels at the old scale.
		final double centerX = outlineRescale.getBounds().getX() + center(outlineRescale.getBounds().getWidth());
		final double centerY = outlineRescale.getBounds().getY() + center(outlineRescale.getBounds().getHeight());

		setScaleAtPointImage(centerX, centerY);
		final double oldScale = getScale();
		final Point sap = new Point((int) (centerX * oldScale), (int) (centerY * oldScale));
		setScaleAtPoint(sap);

		final JScrollPane scroller = UIUtilities.findScrollPane(viewport);
		final JViewport scrollerViewport = scroller.getViewport();
		final Rectangle vpr = scrollerViewport.getBounds();

		// The fit scale is the smaller of the two ratios. For example, an 800x600 viewport and a
		// 200x300 outline give 4 and 2, so the scale is 2.
		final double scaleX = MathUtilities.safeDouble((double) vpr.width / outlineRescale.getBounds().width, MAX_SCALE);
		final double scaleY = MathUtilities.safeDouble((double) vpr.height / outlineRescale.getBounds().height, MAX_SCALE);

		// scale to fit
		double scale = Math.min(scaleX, scaleY);
		scale = MathUtilities.between(scale, MIN_SCALE, MAX_SCALE);

		setScaleRect(scale);
	}

	public void add(final ScaledPanel[] additions) {
		scaledPanels.addAll(Arrays.asList(additions));
		for (final ScaledPanel sp : additions) {
			sp.setViewport(viewport);
		}
	}

	public void add(final Collection<ScaledPanel> additions) {
		add(additions.toArray(new ScaledPanel[additions.size()]));
	}

	public void mouseWheelMoved(final MouseWheelEvent e) {
		// Only line-based wheel scrolling zooms; the empty check also keeps getScale from failing.
		if (!scaledPanels.isEmpty() && e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			e.consume();
			final Point sap = e.getPoint();
			setScaleAtPoint(sap);

			final double scale = getScale();
			final double sx = scale(sap.getX(), scale);
			final double sy = scale(sap.getY(), scale);

			setScaleAtPointImage(sx, sy);

			// Each wheel notch changes the scale by 30% of its current value, against the rotation
			// sign. At scale 1, rotation -1 gives 1.3 and rotation 1 gives 0.7. Rotation 4 gives
			// -0.2, which is raised to MIN_SCALE.
			final double scaleDiff = scale * (0.3 * (-1D * e.getWheelRotation()));
			double scaleTarget = (scale + scaleDiff);
			scaleTarget = MathUtilities.between(scaleTarget, MIN_SCALE, MAX_SCALE);

			// Centre mode is switched off only for this call, so setScale takes the pointer-stable
			// path, and the caller's setting is then restored.
			final boolean saved = scaleViewPointCenter;
			setScaleViewPointCenter(false);
			setScale(scaleTarget);
			setScaleViewPointCenter(saved);
		}
	}

	public boolean isScaleViewPointCenter() {
		return scaleViewPointCenter;
	}

	public void setScaleViewPointCenter(final boolean scaleViewPointCenter) {
		this.scaleViewPointCenter = scaleViewPointCenter;
	}

	public synchronized double getScale() {
		return scaledPanels.get(0).getScale();
	}

	// scale is LOCAL (logical) scale.
	public synchronized void setScale(final double scale) {
		final double oldScale = getScale();

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("Old scale:").append(oldScale).append(" New scale:").append(scale).toString());
		}

		// Centre mode re-derives the anchor from the viewport centre and fires the property change
		// itself, so the code below must not run as well.
		if (scaleViewPointCenter) {
			setScaleCentered(scale);
			return;
		}

		for (final ScaledPanel panel : scaledPanels) {
			panel.setScale(scale);
		}

		firePropertyChange("scale", oldScale, scale);
		updateViewportStable(scale);
	}

	private synchronized void updateViewportStable(final double scale) {
		final JScrollPane scroller = UIUtilities.findScrollPane(viewport);
		final JViewport scrollerViewport = scroller.getViewport();

		final Point oldVP = scrollerViewport.getViewPosition();

		final long w = Math.round(scale * imageDim.getWidth());
		final long h = Math.round(scale * imageDim.getHeight());

		// This is the anchor's offset within the visible area. For example, anchor (100,50) with
		// view position (40,0) gives (60,50); at new scale 2 with logical anchor (100,50), nsx is
		// 200 and the new x position is 140, so the anchor keeps its screen spot.
		final int oldDiffX = scaleAtPoint.x - oldVP.x;
		final int oldDiffY = scaleAtPoint.y - oldVP.y;

		final int nsx = (int) Math.floor(this.scaleAtPointImage.getX() * scale);
		final int nsy = (int) Math.floor(this.scaleAtPointImage.getY() * scale);

		final int nvpx = (nsx - oldDiffX);
		final int nvpy = (nsy - oldDiffY);

		updateViewPosition(scrollerViewport, (int) w, (int) h, nvpx, nvpy);
	}

	/**
	 * Updates the viewport keeping stuff we're zooming in on in the centre.
	 */
	private void updateViewportCenter(final double scale) {
		final JScrollPane scroller = UIUtilities.findScrollPane(viewport);
		final JViewport scrollerViewport = scroller.getViewport();

		final long width = Math.round(scale * imageDim.getWidth());
		final long height = Math.round(scale * imageDim.getHeight());

		// vpw times scale gives back the viewport width, so the new position is the scaled anchor
		// minus half the viewport. For example, logical anchor 300 at scale 2 in a 400-wide
		// viewport gives 600 - 200 = 400.
		final double nicX = Math.floor(this.scaleAtPointImage.getX() * scale);
		final double nicY = Math.floor(this.scaleAtPointImage.getY() * scale);

		final Rectangle viewBounds = scrollerViewport.getBounds();
		final double vpw = scale(viewBounds.getWidth(), scale);
		final double vph = scale(viewBounds.getHeight(), scale);

		final int nvpx = (int) (nicX - center(scale * vpw));
		final int nvpy = (int) (nicY - center(scale * vph));

		updateViewPosition(scrollerViewport, (int) width, (int) height, nvpx, nvpy);
	}

	private static void updateViewPosition(final JViewport scrollerViewport, final int w, final int h, final int nvpx, final int nvpy) {
		// Negative positions become 0; no upper limit is applied here.
		final int nvpxx = Math.max(nvpx, 0);
		final int nvpyy = Math.max(nvpy, 0);
		final Point nvp = new Point(nvpxx, nvpyy);

		// Both the preferred size of the viewport's first child and the view size are set to the
		// scaled image size. For example, an 800-wide image at 0.5 gives 400.
		scrollerViewport.getComponent(0).setPreferredSize(new Dimension(w, h));
		scrollerViewport.setViewSize(new Dimension(w, h));
		scrollerViewport.setViewPosition(nvp);
		scrollerViewport.revalidate();
	}

	private void setScaleAtPointImage(final double dx, final double dy) {
		this.scaleAtPointImage = new Point2D.Double(dx, dy);
	}

	private void setScaleAtPoint(final Point sap) {
		this.scaleAtPoint = sap;
	}

	private synchronized void setScaleRect(final double scale) {
		final double oldScale = getScale();
		for (final ScaledPanel panel : scaledPanels) {
			panel.setScale(scale);
		}
		firePropertyChange("scale", oldScale, scale);
		updateViewportCenter(scale);
	}

	private synchronized void setScaleCentered(final double scale) {
		final double oldScale = getScale();

		final JScrollPane scroller = UIUtilities.findScrollPane(viewport);
		final JViewport scrollerViewport = scroller.getViewport();
		final Point oldVP = scrollerViewport.getViewPosition();

		final Rectangle vpr = scrollerViewport.getBounds();
		final double oldWidth = scale(vpr.getWidth(), oldScale);
		final double oldHeight = scale(vpr.getHeight(), oldScale);

		// Converts the old view position to logical units and adds half the logical viewport size.
		// For example, x 200 at old scale 2 in a 400-wide viewport gives 100 + 100 = 200.
		final double lcx = scale(oldVP.getX(), oldScale) + center(oldWidth);
		final double lcy = scale(oldVP.getY(), oldScale) + center(oldHeight);

		setScaleAtPointImage(lcx, lcy);
		final Point sap = new Point((int) (lcx * oldScale), (int) (lcy * oldScale));
		setScaleAtPoint(sap);

		for (final ScaledPanel panel : scaledPanels) {
			panel.setScale(scale);
		}

		firePropertyChange("scale", oldScale, scale);
		updateViewportCenter(scale);
	}

	private static double center(final double value) {
		return value / 2d;
	}

	/**
	 * Converts pixels at the given scale back to logical units by dividing.
	 */
	private static double scale(final double value, final double scale) {
		return MathUtilities.safeDouble(value / scale);
	}

	public List<ScaledPanel> getScaledPanels() {
		// Read-only view over the live list.
		return Collections.unmodifiableList(scaledPanels);
	}

	public void setImageDim(final Dimension dimension) {
		this.imageDim = dimension;
	}

}
