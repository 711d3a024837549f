/*
 * Pans a viewport by dragging with the left button. A press arms the handler and records the
 * pointer position. Each drag updates the current point and immediately runs the same step the
 * timer runs. That step shifts the view position against the pointer's movement, keeps it within
 * the view, and re-bases the start point after every real move. A click or release disarms the
 * handler and restores the window cursor.
 */
package com.melsato.image.viewer;

import com.melsato.MathUtilities;
import com.melsato.ui.MouseAndPopupAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MouseScrollHandler extends MouseAndPopupAdapter implements ActionListener {
	private final JViewport viewport;
	private final Timer movingTimer;

	private Point startPoint = new Point();
	/**
	 * All three fields start as one shared (0,0) instance; the code only reassigns them and never
	 * mutates them in place.
	 */
	private Point currentPoint = startPoint;
	private Point lastViewPosition = startPoint;

	private boolean active;

	public MouseScrollHandler(JViewport viewport) {
		this.viewport = viewport;
		movingTimer = new Timer(1, this);
		movingTimer.setRepeats(true);
	}

	/**
	 * The event point is in view coordinates, so subtracting the view position yields visible-area
	 * coordinates that stay put while the view scrolls. For example, a point at (500,300) with the
	 * view at (400,200) becomes (100,100).
	 */
	private Point getPoint(MouseEvent event) {
		Point point = event.getPoint();
		final Point viewPos = viewport.getViewPosition();
		point.x -= viewPos.x;
		point.y -= viewPos.y;
		return point;
	}

	public void mousePressed(MouseEvent e) {
		if (!movingTimer.isRunning() && SwingUtilities.isLeftMouseButton(e)) {
			active = true;
			currentPoint = getPoint(e);
			startPoint = currentPoint;
			handCursor();
			e.consume();
		}
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		if (!active) return;

		// update viewport view position
		int scrollAmountY = (int)(currentPoint.getY() - startPoint.getY());
		int scrollAmountX = (int)(currentPoint.getX() - startPoint.getX());

		final Point viewPosition = viewport.getViewPosition();
		// A 3-pixel dead zone: a delta of 3 or -3 is ignored and 4 is applied. A positive delta
		// lowers the offset, so the content follows the pointer.
		if (scrollAmountY > 3 || scrollAmountY < -3)
			viewPosition.y -= scrollAmountY;

		if (scrollAmountX > 3 || scrollAmountX < -3)
			viewPosition.x -= scrollAmountX;

		// recalculate viewposition
		final Dimension viewSize = viewport.getViewSize();
		final Rectangle viewRect = viewport.getViewRect();
		// The bounds are 0 and the largest offset that still fills the viewport. For example, a
		// 1000-wide view in a 400-wide viewport gives 0..600.
		viewPosition.x = MathUtilities.between(viewPosition.x, 0, viewSize.width - viewRect.width);
		viewPosition.y = MathUtilities.between(viewPosition.y, 0, viewSize.height - viewRect.height);

		// When the position is unchanged, for example within the dead zone or against a bound,
		// startPoint is kept so small moves keep adding up. After a real move, the next delta is
		// measured from the current point.
		if (!lastViewPosition.equals(viewPosition)) {
			// if pan is needed now then do it
			viewport.setViewPosition(viewPosition);
			lastViewPosition = viewPosition;
			// record the last point we stopped at.
			startPoint = new Point(currentPoint);
		}

	}

	public void mouseDragged(MouseEvent e) {
		if (active) {
			handCursor(); 
			currentPoint = getPoint(e);
			forceViewUpdate();
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (active) {
			handCursor();
			currentPoint = getPoint(e);
			e.consume();
		}
	}

	private void handCursor() {
		final Window window = SwingUtilities.windowForComponent(viewport);
		window.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		activityOff();
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		activityOff();
	}

	private void activityOff() {
		active = false;
		final Window window = SwingUtilities.windowForComponent(viewport);
		window.setCursor(Cursor.getDefaultCursor());
	}

	private void forceViewUpdate() {
		actionPerformed(new ActionEvent(this, 0, ""));
	}

}
