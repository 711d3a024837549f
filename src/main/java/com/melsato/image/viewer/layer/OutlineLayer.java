/*
 * Lets the user drag a right-button rubber-band rectangle over a scaled image panel and publishes
 * the finished rectangle to the model. The rectangle in progress lives in the Outline value model,
 * and EMPTY_SHAPE means no selection. An acceptable press sets requested, and drags then anchor
 * and grow the rectangle in unscaled coordinates. On release, a non-empty rectangle is copied into
 * OutlineRescale before the outline is reset. OutlinePanel paints the current rectangle as a
 * translucent fill with a border.
 */
package com.melsato.image.viewer.layer;

import com.melsato.MathUtilities;
import com.melsato.Utilities;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.ui.MouseAndPopupAdapter;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class OutlineLayer<T extends BasicImageModel> extends MouseAndPopupAdapter {

	private static final Color FILL_COLOR = new Color(0, 110, 199, 30);
	private static final Color BORDER_COLOR = new Color(137, 187, 227, 230);
	/**
	 * Emptiness is tested with equals, so only a zero-size rectangle at the origin counts as no
	 * selection.
	 */
	private static final Shape EMPTY_SHAPE = new Rectangle(0, 0, 0, 0);

	private final ValueModel outlineVM;
	private final ValueModel outlineRescaleVM;

	private ScaledPanel component;
	/**
	 * Set by an acceptable press and cleared on every release; drags act only while it is true.
	 */
	private boolean requested;

	public OutlineLayer(PresentationModel<T> imagePM) {
		this.outlineVM = imagePM.getModel(Utilities
				.beanName(BasicImageModel.Property.Outline));
		this.outlineRescaleVM = imagePM.getModel(Utilities
				.beanName(BasicImageModel.Property.OutlineRescale));
	}

	public ScaledPanel get() {
		if (component == null)
			component = new OutlinePanel();

		return component;
	}
	
    private void drawOutline(Graphics g) {
    	Graphics2D g2d = UIUtilities.to2D(g);
        Shape outline = (Shape) outlineVM.getValue();

        // Zero-size rectangles, such as the one just anchored at the start of a drag, are skipped
        // by the is2D check.
        if (UIUtilities.is2D(outline.getBounds().getSize())) {
		    g2d.setColor(FILL_COLOR);
		    g2d.fill(outline);
		    g2d.setColor(BORDER_COLOR);
		    g2d.draw(outline);
        }
    }

	private void setOutline(MouseEvent mouseEvent) {
		Point point = component.toReal(mouseEvent);

		// Anchors a zero-size rectangle at the pointer's unscaled position.
		outlineVM.setValue(new Rectangle(point.x, point.y, 0, 0));
	}

	private void updateBounds(MouseEvent mouseEvent) {
		Shape outline = (Shape) outlineVM.getValue();
		Point point = component.toReal(mouseEvent);

		// The rectangle stretches from its anchor to the pointer; anchor (10,20) with pointer
		// (40,25) gives width 30 and height 5. A pointer left of or above the anchor, such as
		// (5,30), restarts a zero-size rectangle there.
		if (point.x >= outline.getBounds().x
				&& point.y >= outline.getBounds().y)
			outlineVM.setValue(new Rectangle(outline.getBounds().x, outline
					.getBounds().y, point.x - outline.getBounds().x, point.y
					- outline.getBounds().y));
		else
			outlineVM.setValue(new Rectangle(point.x, point.y, 0, 0));

		component.repaint();
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		if (isAcceptable(mouseEvent))
			requested = true;
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent) {
		if (requested && isAcceptable(mouseEvent)) {
			// The first drag after a press anchors the rectangle, so a press and release without
			// movement leaves the outline empty.
			if (((Shape) outlineVM.getValue()).equals(EMPTY_SHAPE))
				setOutline(mouseEvent);
			
			updateBounds(mouseEvent);

			mouseEvent.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		// Publishes only when this gesture started a rectangle whose size passes is2D. The reset
		// below runs on every release, so the next gesture starts empty.
		if (isActive() && isAcceptable(mouseEvent)) {
			Shape outline = (Shape) outlineVM.getValue();
			
			if (UIUtilities.is2D(outline.getBounds().getSize())) {
				component.invalidate();
			    outlineRescaleVM.setValue(outline);
			    mouseEvent.consume();
			}
		}
		outlineVM.setValue(EMPTY_SHAPE);
		requested = false;
	}

	private boolean isActive() {
		return !((Shape) outlineVM.getValue()).equals(EMPTY_SHAPE) && requested;
	}

	private static boolean isAcceptable(MouseEvent mouseEvent) {
		// Only plain right-button events with a click count below 2 qualify; shift, control and
		// double clicks are left to other handlers.
		return SwingUtilities.isRightMouseButton(mouseEvent)
				&& !mouseEvent.isShiftDown() && !mouseEvent.isControlDown()
				&& mouseEvent.getClickCount() < 2;
	}

	public void clear() {
		outlineVM.setValue(EMPTY_SHAPE);
	}

	private class OutlinePanel extends ScaledPanel {

		private static final float STROKE_SIZE = 3f;

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			// The stroke width simplifies to 1/scale, so scale 4 gives 0.25.
			UIUtilities.to2D(g).setStroke(
					new BasicStroke(STROKE_SIZE
							* (1f / MathUtilities.safeFloat(STROKE_SIZE
									* (float) getScale()))));
			
			drawOutline(g);
		}
	}
}
