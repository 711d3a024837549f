/*
 * Draws a translucent overlay that darkens and blurs everything except a set of spotlight areas
 * from a SpotlightModel. While the model is enabled, mouse events inside a spotlight are cloned
 * and forwarded to the deepest component of contentPane at that point, and events elsewhere are
 * dropped. The cursor shows wait outside spotlights. The rendered overlay is cached as an image
 * and rebuilt only after the spotlights change or the component is resized. A model listener
 * clears the cache on spotlight changes and attaches or detaches the mouse listener when the
 * enabled flag changes.
 */
package com.melsato.ui;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpotlightComponent extends JComponent {

	/**
	 * Every event is routed through redispatchMouseEvent; mouseMoved refreshes the cursor first,
	 * so crossing a spotlight edge switches between default and wait cursors.
	 */
	private class MyMouseInputListener implements MouseInputListener {

		public void mouseClicked(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mousePressed(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mouseReleased(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mouseEntered(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mouseExited(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mouseDragged(final MouseEvent event) {
			redispatchMouseEvent(event);
		}

		public void mouseMoved(final MouseEvent event) {
			updateCursor(event.getPoint());
			redispatchMouseEvent(event);
		}

	}

	private static final long serialVersionUID = -8637562118823728153L;

	private static final Log LOG = LogFactory
			.getLog(SpotlightComponent.class);

	/**
	 * A 7x7 box blur: each of the 49 weights is 1/49, so every output pixel averages its
	 * neighborhood. EDGE_NO_OP copies the outer 3-pixel band unblurred, where the kernel does not
	 * fit.
	 */
	private static BufferedImageOp getBlurOp() {
		int matrixSize = 7;
		int numberOfCells = matrixSize * matrixSize;
		float[] data = new float[numberOfCells];
		float one = (float) 1.0 / (float) (numberOfCells);
		for (int i = 0; i < numberOfCells; i++) {
			data[i] = one;
		}

		Kernel kernel = new Kernel(matrixSize, matrixSize, data);
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}
	
	/**
	 * Black at 30% opacity.
	 */
	private static final Color MASK_COLOR = new Color(0f, 0f, 0f, 0.3f);

	private final SpotlightModel model;
	private final Container contentPane;
	private final CollectionUtils collectionUtils;
	private final BufferedImageOp blurOp;
	private final MouseInputListener mouseListener;

	/**
	 * Null means the overlay must be rebuilt before the next paint.
	 */
	private BufferedImage cachedImage;
	/**
	 * Size at the last rebuild, compared against the current size on each paint.
	 */
	private Dimension cachedSize;
	/**
	 * Stops the listener being added twice when the enabled state is reported again.
	 */
	private boolean mouseListenerAttached;

	public SpotlightComponent(final SpotlightModel model,
			final Container contentPane) {
		this.model = model;
		this.contentPane = contentPane;
		collectionUtils = new CollectionUtilsImpl();
		blurOp = getBlurOp();

		SpotlightModelListener listener = new SpotlightModelListener() {
			public void spotlightsUpdated() {
				LOG.debug("Spotlights updated");
				cachedImage = null;
				repaint();
			}

			public void isEnabledUpdated() {
				LOG.debug("Enabled updated");

				if (model.getIsEnabled()) {
					if (!mouseListenerAttached) {
						addMouseListener(mouseListener);
						addMouseMotionListener(mouseListener);
						// The mouse may be outside this component
						Point mousePosition = getMousePosition();
						// getMousePosition gives null when the pointer is outside this component,
						// and the cursor is then left unchanged.
						if (mousePosition != null) {
							updateCursor(mousePosition);
						}
						mouseListenerAttached = true;
					}
				} else {
					removeMouseListener(mouseListener);
					removeMouseMotionListener(mouseListener);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					mouseListenerAttached = false;
				}
				repaint();
			}
		};
		model.addListener(listener);

		mouseListener = new MyMouseInputListener();

	}

	/**
	 * Determine if the point is in any of the spotlights. Points underneath
	 * content components not in a spotlight will not be in a spotlight.
	 */
	private boolean getIsInSpotlight(Point point) {
		// Subtracts each spotlight from a rectangle covering the component and tests the point
		// against the remainder. In a 100x100 component with one spotlight at (10,10,20,20), point
		// (15,15) lies outside the remainder and counts as spotlit, while (50,50) does not. Points
		// beyond the component bounds also fall outside the remainder.
		Collection<Area> spotlights = model.getSpotlights();

		// Make a screen area
		Rectangle2D screenRect = new Rectangle2D.Double(0, 0, getWidth(),
				getHeight());
		final Area screenArea = new Area(screenRect);
		Closure<Area> closure = new Closure<Area>() {
			public void execute(Area spotlightArea) {
				screenArea.subtract(spotlightArea);
			}
		};

		collectionUtils.forAllDo(spotlights, closure);

		return !screenArea.contains(point.getX(), point.getY());
	}

	private void updateCursor(Point point) {
		if (getIsInSpotlight(point)) {
			LOG.debug("Setting default cursor");
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			LOG.debug("Setting wait cursor");
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	private void redispatchMouseEvent(MouseEvent event) {
		// grab this component at the mouse's location
		Point point = event.getPoint();
		// The event point is used unchanged as a contentPane coordinate, so this overlay must
		// share the content pane's origin for hits to line up. Events outside every spotlight are
		// dropped, which blocks interaction with the dimmed parts.
		if (getIsInSpotlight(point)) {
			Component eventComponent = SwingUtilities
					.getDeepestComponentAt(contentPane, point.x, point.y);

			// if an actual component is found dispatch - otherwise discard the event
			if (eventComponent != null) {
				// translate the mouse point into the new components coordniate
				// space
				Point eventComponentPoint = SwingUtilities.convertPoint(
						contentPane, point, eventComponent);

				// redispatch a clone of the event
				MouseEvent redispatchEvent = new MouseEvent(eventComponent,
						event.getID(), event.getWhen(), event.getModifiers(),
						eventComponentPoint.x, eventComponentPoint.y, event
								.getClickCount(), event.isPopupTrigger());
				// The clone targets the found component in its own coordinates, keeping the time,
				// modifiers, click count and popup flag.
				eventComponent.dispatchEvent(redispatchEvent);
			}
		}

	}

	private void updateImageCache() {
		// cachedSize is read only when an image exists, and it is set whenever an image is built.
		if (cachedImage == null || !cachedSize.equals(getSize())) {
			LOG.debug("Updating image cache: " + cachedImage);
			Collection<Area> spotlights = model.getSpotlights();
			// With no spotlights nothing is rebuilt and cachedImage stays as it was.
			if (!spotlights.isEmpty()) {
				final int w = getWidth();
				final int h = getHeight();

				// Make a screen area
				Rectangle2D screenRect = new Rectangle2D.Double(0, 0, w,
						h);
				final Area screenArea = new Area(screenRect);
				Closure<Area> closure = new Closure<Area>() {
					public void execute(Area spotlightArea) {
						screenArea.subtract(spotlightArea);
					}
				};

				collectionUtils.forAllDo(spotlights, closure);

				// Make the mask
				BufferedImage image = new BufferedImage(w, h,
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = image.createGraphics();
				g2d.setColor(MASK_COLOR);
				// Filling only the remainder leaves the spotlight holes fully transparent; the
				// blur afterwards softens their edges into the dimmed surroundings.
				g2d.fill(screenArea);
				g2d.dispose();

				// Perform the blur
				cachedImage = new BufferedImage(w, h,
						BufferedImage.TYPE_INT_ARGB);
				cachedImage = blurOp.filter(image, cachedImage);
				
				// Recorded after the image is built, so a later resize is detected and triggers a
				// rebuild.
				cachedSize = getSize();
			}
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// When disabled nothing is painted, leaving the overlay invisible, and the mouse listener
		// is detached.
		if (model.getIsEnabled()) {
			updateImageCache();
			g.drawImage(cachedImage, 0, 0, this);
		}
	}
}
