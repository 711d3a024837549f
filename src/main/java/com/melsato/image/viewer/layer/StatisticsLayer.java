/*
 * Lets the user draw rectangular statistics regions over a scaled image by dragging with Control
 * and the right button, and then move or resize any region by dragging inside it or on the band
 * around its edge. Mouse positions are divided by the panel scale to get image pixels. The region
 * list lives in the presentation model's Statistics value model and the selection in its
 * StatisticSelected value model, and a change to either repaints the panel. A press picks a region
 * and a zone through createFatBorderParts, drags change that region's bounds, and a release hands
 * the region to BasicImageModel.updateStatistic.
 */
package com.melsato.image.viewer.layer;

import com.melsato.MathUtilities;
import com.melsato.Utilities;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.BoundedStatistics;
import com.melsato.ui.MouseAndPopupAdapter;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class StatisticsLayer<T extends BasicImageModel> extends MouseAndPopupAdapter {

	/**
	 * Grab band width in screen pixels; getThickness divides it by the scale so the band keeps
	 * about this on-screen size at any zoom.
	 */
	private static final double THICKNESS = 6.0;


	private final ValueModel statisticsVM, statisticsSelectedVM;
	private final PresentationModel<T> imagePM;
	private ScaledPanel component;
	/**
	 * Set by a Control+right press that hit no region; it allows drawing while dragging and
	 * measuring on release, and each release clears it.
	 */
	private boolean requested;
	/**
	 * Offset of the press point from the grabbed region's top-left corner in image pixels, so a
	 * move keeps the grabbed point under the pointer.
	 */
	private Dimension movementDelta;
	/**
	 * Bounds of the grabbed region at press time; adjustHeight and adjustWidthEast measure from
	 * this copy rather than from the live shape.
	 */
	private Rectangle boundsOnClick;
	/**
	 * Outlines under the pointer; mouseMoved stops at the first hit, so this holds at most one.
	 */
	private List<Shape> mouseOverBoundaries=new ArrayList<>(20);
	/**
	 * Boundary of the region being moved or resized, or null when idle; updateMovingShape casts it
	 * to Rectangle and changes it in place.
	 */
	private Shape movingShape;

	/**
	 * Set from mouseMoved; mousePressed does not set it, so a drag acts on the zone found at the
	 * last mouse move.
	 */
	private Zone activeZone=Zone.None;
	
	/**
	 * Both listeners repaint the panel, so get() must have been called before either value model
	 * changes.
	 */
	public StatisticsLayer(PresentationModel<T> imagePM) {
		this.imagePM=imagePM;
		statisticsVM=imagePM.getModel(Utilities.beanName(BasicImageModel.Property.Statistics));
		statisticsSelectedVM=imagePM.getModel(Utilities.beanName(BasicImageModel.Property.StatisticSelected));
		statisticsVM.addValueChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				component.repaint();
			}
		});
		
		statisticsSelectedVM.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				component.repaint();
			}
		});
	}
	/**
	 * Creates the panel on first call and returns that same instance afterwards.
	 */
	public ScaledPanel get() {
		if (component==null) {
			component=new OutlinePanel();
		}
		return component;
	}
	/**
	 * Starts a zero-size region at the pointer, which replaces every existing region.
	 */
	private void setOutline(MouseEvent mouseEvent) {
		Point point=toReal(mouseEvent);
		
		applyBoundary(new Rectangle(point.x, point.y, 0, 0));
	}
	/**
	 * Works on a clone so the event's own point stays unchanged, then divides by the scale and
	 * truncates. At scale 2.0, screen point (101, 40) becomes (50, 20).
	 */
	private Point toReal(MouseEvent mouseEvent) {
		Point point=(Point) mouseEvent.getPoint().clone();
		point.x=(int)MathUtilities.safeDouble(MathUtilities.safeDouble(point.x/component.getScale()));
		point.y=(int)MathUtilities.safeDouble(MathUtilities.safeDouble(point.y/component.getScale()));
		return point;
	}
	/**
	 * The first region's top-left corner is the anchor. If the anchor is at (10,10) and the
	 * pointer at (30,25), the region becomes 20x15. If the pointer is left of or above the anchor,
	 * the region restarts at the pointer, so a drawn region only grows down and to the right.
	 */
	private void updateBounds(MouseEvent mouseEvent) {
		Shape outline=boundaries().get(0).getBoundary();
		
		Point point=toReal(mouseEvent);
		
		if (point.x>=outline.getBounds().x && point.y>=outline.getBounds().y) {
			applyBoundary(new Rectangle(outline.getBounds().x,outline.getBounds().y,point.x-outline.getBounds().x,point.y-outline.getBounds().y));
		} else {
			applyBoundary(new Rectangle(point.x, point.y, 0, 0));
		}
	}
	/**
	 * The model keeps BoundedStatistics; while a region is drawn it is the only one.
	 */
	private void applyBoundary(Shape outline) {
		BoundedStatistics drawn=new BoundedStatistics();
		drawn.setBoundary(outline);
		statisticsVM.setValue(new ArrayList<>(Arrays.asList(drawn)));
	}
	public void mousePressed(MouseEvent mouseEvent) {
		
		// Regions are tried in list order and the first one with a hit zone is grabbed.
		Point point=toReal(mouseEvent);
		int thickness=getThickness();
		
		for (BoundedStatistics boundedStatistics:boundaries()) {
			Shape outline=boundedStatistics.getBoundary();
			Zone zone=overZone(point, outline, thickness);
			if (zone!=Zone.None) {
				// If the region's left edge is 10 and the press is at x=14, the width of the
				// offset is 4.
				movementDelta=new Dimension(point.x-outline.getBounds().x, point.y-outline.getBounds().y);
				movingShape=outline;
				boundsOnClick=outline.getBounds();
				refreshCursor();
				mouseEvent.consume();
				((BasicImageModel)imagePM.getBean()).setStatisticSelected(boundedStatistics);
				return;
			}
		}
		// A press that misses every region can start a new drawing only with Control+right and no
		// Shift.
		if (isAcceptable(mouseEvent)) {
			requested=true;
		}
	}
	@Override
	public void mouseDragged(MouseEvent mouseEvent) {
		if (isMovingShape()) {
			
			Point point=toReal(mouseEvent);
			switch (activeZone) {
			// The new top-left is the pointer minus the grab offset, clamped so the region stays
			// inside the camera image. For an image 640 wide and a region 100 wide, x stays in
			// 0..540. The change goes through the selected statistic, which mousePressed set to
			// the grabbed region.
			case Center: {
				point.translate(-movementDelta.width, -movementDelta.height);
				point.x=Math.max(point.x, 0);
				point.y=Math.max(point.y, 0);

				Dimension dim=((BasicImageModel)imagePM.getBean()).getCameraImage().getDimension();
				point.x=Math.min(point.x, dim.width - movingShape.getBounds().width);
				point.y=Math.min(point.y, dim.height - movingShape.getBounds().height);
				BoundedStatistics selected=getSelected();
				Rectangle bounds=new Rectangle(point, selected.getBoundary().getBounds().getSize());
				selected.update(((BasicImageModel)imagePM.getBean()).getCameraImage().getDimension(), bounds);
			} break;
			// The top edge follows the pointer, and adjustHeightNorth shrinks the height by the
			// same amount, so the bottom edge stays fixed.
			case N: { updateMovingShape(movingShape.getBounds().x,
						point.y-movementDelta.height,
						movingShape.getBounds().width,
						adjustHeightNorth(point));
			} break;
			case NE: {
				updateMovingShape(movingShape.getBounds().x,
						point.y-movementDelta.height,
						adjustWidthEast(point),
						adjustHeightNorth(point));
			} break;
			case E: {
				updateMovingShape(movingShape.getBounds().x,
						movingShape.getBounds().y,
						adjustWidthEast(point),
						movingShape.getBounds().height);
			} break;
			case SE: {
				updateMovingShape(movingShape.getBounds().x,
						movingShape.getBounds().y,
						adjustWidthEast(point),
						adjustHeight(point));
			} break;
			case S: { updateMovingShape(movingShape.getBounds().x,
					movingShape.getBounds().y,
					movingShape.getBounds().width,
					adjustHeight(point));
			} break;
			// The left edge follows the pointer, and adjustWidthWest keeps the right edge fixed.
			case SW: {
				updateMovingShape(point.x-movementDelta.width,
						movingShape.getBounds().y,
						adjustWidthWest(point),
						adjustHeight(point));
			} break;
			case W: {
				updateMovingShape(point.x-movementDelta.width,
						movingShape.getBounds().y,
						adjustWidthWest(point),
						movingShape.getBounds().height);
			} break;
			case NW: {
				updateMovingShape(point.x-movementDelta.width,
						point.y-movementDelta.height,
						adjustWidthWest(point),
						adjustHeightNorth(point));
			} break;
			} 
			// Resizing changes the Rectangle in place without setting a value model, so no
			// listener repaints; this call does.
			component.repaint();
			
			mouseEvent.consume();
		} else {
			if (requested && isAcceptable(mouseEvent)) {
				// On the first drag after the press there is no region yet, so one is started at
				// the pointer and then acts as the anchor for updateBounds.
				if (boundaries().isEmpty()) {
					setOutline(mouseEvent);
				}
				updateBounds(mouseEvent);
				mouseEvent.consume();
			}
		}
	}
	private BoundedStatistics getSelected() {
		return (BoundedStatistics)statisticsSelectedVM.getValue();
	}
	/**
	 * Current height minus how far the top edge moves. With y=20, height 50, offset 3 and pointer
	 * y=33, the top moves 10, so the height becomes 40 and the bottom stays at 70.
	 */
	private int adjustHeightNorth(Point point) {
		return movingShape.getBounds().height-adjustY(point);
	}
	/**
	 * Distance the left edge moves from its current position; it uses the live bounds, so each
	 * drag step counts from the last one.
	 */
	private int adjustX(Point point) {
		return point.x-movementDelta.width-movingShape.getBounds().x;
	}
	private int adjustY(Point point) {
		return point.y-movementDelta.height-movingShape.getBounds().y;
	}
	/**
	 * Works out to pointer y minus the top edge at press time, so the top stays where it was.
	 */
	private int adjustHeight(Point point) {
		return (point.y+boundsOnClick.height)-(boundsOnClick.y+boundsOnClick.height);
	}
	private int adjustWidthWest(Point point) {
		return movingShape.getBounds().width-adjustX(point);
	}
	/**
	 * Works out to pointer x minus the left edge at press time. With a left edge at 10 and the
	 * pointer at 60, the width is 50.
	 */
	private int adjustWidthEast(Point point) {
		return (point.x+boundsOnClick.width)-(boundsOnClick.x+boundsOnClick.width);
	}
	/**
	 * Only lower bounds are applied: the position is not negative and the size is at least 1.
	 * There is no upper bound against the image size as there is for Center.
	 */
	private void updateMovingShape(int x, int y, int width, int height) {
		x=Math.max(x, 0);
		y=Math.max(y, 0);
		width=Math.max(width, 1);
		height=Math.max(height, 1);
		((Rectangle)movingShape).setBounds(x,y,width, height);
	}
	
	/**
	 * Each zone holds the predefined cursor type shown while the pointer is in it.
	 */
	private enum Zone {
		None(Cursor.DEFAULT_CURSOR), Center(Cursor.HAND_CURSOR),
		N(Cursor.N_RESIZE_CURSOR), NE(Cursor.NE_RESIZE_CURSOR),
		E(Cursor.E_RESIZE_CURSOR), SE(Cursor.SE_RESIZE_CURSOR),
		S(Cursor.S_RESIZE_CURSOR), SW(Cursor.SW_RESIZE_CURSOR),
		W(Cursor.W_RESIZE_CURSOR), NW(Cursor.NW_RESIZE_CURSOR);
		
		private final int cursor;
		Zone(int cursor) {
			this.cursor=cursor;
		}
	}
	public void setActiveZone(Zone activeZone) {
		this.activeZone = activeZone;
		refreshCursor();
	}
	public void mouseMoved(MouseEvent mouseEvent) {
		Point point=toReal(mouseEvent);
		
		List<Shape> updates=new ArrayList<>(20);
		
		int thickness=getThickness();
		for (BoundedStatistics boundedStatistics:boundaries()) {
			Shape outline=boundedStatistics.getBoundary();
			Zone zone=overZone(point, outline, thickness);
			if (zone!=Zone.None) {
				setActiveZone(zone);
				refreshCursor();
				updates.add(outline);
				break;
			}
		}
		
		// The hovered list changes only when its contents differ, and only then does it repaint.
		// Two empty lists compare equal and do nothing.
		if (updates.size()==mouseOverBoundaries.size()) {
			for (Shape outline:mouseOverBoundaries) {
				if (!updates.contains(outline)) {
					mouseOverBoundaries = updates;
					component.repaint();
				}
			}
		} else {
			// The count changed. If nothing is hovered now, the zone goes back to None; otherwise
			// the zone set in the loop stays.
			setActiveZone(updates.isEmpty() ? Zone.None : activeZone);
			refreshCursor();
			mouseOverBoundaries = updates;
			component.repaint();
		}
	}
	
	public void mouseExited(MouseEvent e) {
		// The reset happens only when no modifier or button flags are set, so leaving the panel in
		// the middle of a drag keeps the state.
		if (e.getModifiers()==0) {
			setActiveZone(Zone.None);
			refreshCursor();
			mouseOverBoundaries.clear();
			component.repaint();
		}
	}
	/**
	 * Border parts are tried before the interior, so the band wins over Center. Parts are tried in
	 * HashMap iteration order. A point outside the band and outside the outline gives None.
	 */
	private static Zone overZone(Point point, Shape outline, int thickness) {
		
		for (Map.Entry<Zone, Area> entry:createFatBorderParts(outline, thickness).entrySet()) {
			if (entry.getValue().contains(point)) {
				return entry.getKey();
			}
		}
		
		return outline.contains(point) ? Zone.Center : Zone.None;
	}
	public void mouseReleased(MouseEvent mouseEvent) {
		if (isMovingShape()) {
			// A finished move or resize clears the grab and then recomputes the selected
			// statistic.
			activityOff();
			
			((BasicImageModel) imagePM.getBean())
					.updateStatistic(((BasicImageModel) imagePM.getBean()).getStatisticSelected());
		}
		
		// A drawing only ends in measurement if it was requested at press time and the release is
		// also Control+right. Every region whose size passes is2D is then measured.
		if (isActive() && isAcceptable(mouseEvent)) {
			for (BoundedStatistics boundedStatistics:boundaries()) {
				Shape outline=boundedStatistics.getBoundary();
				if (UIUtilities.is2D(outline.getBounds().getSize())) {
					component.invalidate();
					// The drawn region's statistics are worked out.
					((BasicImageModel) imagePM.getBean()).updateStatistic(boundedStatistics);
					mouseEvent.consume();
				}
			}			
		}
		requested=false;
	}
	private void refreshCursor() {
		// Sets the cursor on the window that holds the panel, not on the panel itself.
		SwingUtilities.windowForComponent(component).setCursor(Cursor.getPredefinedCursor(activeZone.cursor));
	}
	public void mouseClicked(MouseEvent e) {
		activityOff();
	}
	
	private void activityOff() {
		movingShape=null;
		refreshCursor();
	}
	private List<BoundedStatistics> boundaries() {
		return (List<BoundedStatistics>) statisticsVM.getValue();
	}
	private boolean isActive() {
		return !boundaries().isEmpty() && requested;
	}
	/**
	 * Right button held with Control, no Shift, and a click count below 2.
	 */
	private static boolean isAcceptable(MouseEvent mouseEvent) {
		return SwingUtilities.isRightMouseButton(mouseEvent) && !mouseEvent.isShiftDown() && mouseEvent.isControlDown() && mouseEvent.getClickCount()<2;
	}

	/**
	 * Empties the region list; the value model listener repaints.
	 */
	public void clear() {
		statisticsVM.setValue(new ArrayList<BoundedStatistics>(0));
	}
	public boolean isMovingShape() {
		return movingShape!=null;
	}
	private class OutlinePanel extends ScaledPanel {
		/**
		 * Low alpha values keep the image visible under the fill; hovered regions use about half
		 * the fill alpha.
		 */
		private final Color FILL_COLOR=new Color(195,228,60,30);
		private final Color MOUSE_OVER_FILL_COLOR=new Color(195,228,60,15);
		private final Color BORDER_COLOR=new Color(137,227,187,230).darker();
		private final Color MOUSE_OVER_BORDER_COLOR=new Color(137,227,187,255).brighter();
		private final Color SELECTED_BORDER_COLOR=new Color(137,227,187,200);
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The width works out to 1/scale, so 0.5 at scale 2.
			UIUtilities.to2D(g).setStroke(new BasicStroke
					(3f*(1/MathUtilities.safeFloat(3f*(float) getScale()))));
			drawOutline(g);
		}
		private void drawOutline(Graphics g) {
			Graphics2D g2d=UIUtilities.to2D(g);
			for (BoundedStatistics boundedStatistics:boundaries()) {
				Shape outline=boundedStatistics.getBoundary();
				if (UIUtilities.is2D(outline.getBounds().getSize())) {
					final boolean contains=mouseOverBoundaries.contains(outline);
					final boolean selected=boundedStatistics.equals(((BasicImageModel)imagePM.getBean()).getStatisticSelected());
					g2d.setColor(contains ? MOUSE_OVER_FILL_COLOR : FILL_COLOR);
					g2d.fill(outline);
					// Hover takes precedence over selection. Hovered and selected regions show the
					// filled band, and other regions a plain line.
					if (contains) {
						Area area=createMouseOverBorder(outline, getThickness());
						g2d.setColor(MOUSE_OVER_BORDER_COLOR);
						g2d.fill(area);
					} else if (selected) {
						Area area=createSelectedBorder(outline, getThickness());
						g2d.setColor(SELECTED_BORDER_COLOR);
						g2d.fill(area);
					} else {
						g2d.setColor(BORDER_COLOR);
						g2d.draw(outline);
					}
				}
			}
		}
	}
	/**
	 * Union of all eight border parts; createSelectedBorder builds the same union, so only the
	 * colour chosen by drawOutline tells them apart.
	 */
	private static Area createMouseOverBorder(Shape outline, int thickness) {
		Area area=new Area();
		for (Map.Entry<Zone, Area> entry:createFatBorderParts(outline, thickness).entrySet()) {
			area.add(new Area(entry.getValue()));
		}
		return area;
	}
	private Area createSelectedBorder(Shape outline, int thickness) {
		Area area=new Area();
		for (Map.Entry<Zone, Area> entry:createFatBorderParts(outline, thickness).entrySet()) {
			area.add(new Area(entry.getValue()));
		}
		return area;
	}
	private static Area create(int x, int y, int width, int height) {
		return new Area(new Rectangle(x, y, width, height));
	}
	/**
	 * At scale 0.5 this gives 12. At scale 4 it gives 1.5, truncated to 1 and raised to the floor
	 * of 2.
	 */
	private int getThickness() {
		int i=(int) MathUtilities.safeDouble(MathUtilities.safeDouble(THICKNESS/component.getScale()));	
		return Math.max(2, i);
	}
	/**
	 * The outline is grown by the thickness on each side, so every strip lies in a band just
	 * outside the outline, and points inside fall to Center. For 100x50 bounds and thickness 6,
	 * the outer box is 112x62 and the gap is 3. The corner arms are 19 long horizontally and 9
	 * vertically. The side strips are 67 and 37 long and centred on each side.
	 */
	private static Map<Zone, Area> createFatBorderParts(Shape outline, int thickness) {
		Rectangle outer=new Rectangle(outline.getBounds());
		outer.grow(thickness, thickness);
		int gap=thickness/2;
		int minorXSegment=(int)(outer.width*0.2)-gap;
		int majorXSegment=(int)(outer.width*0.6);
		int minorYSegment=(int)(outer.height*0.2)-gap;
		int majorYSegment=(int)(outer.height*0.6);
		int majorXSegmentCenter=majorXSegment/2;
		int majorYSegmentCenter=majorYSegment/2;
		int centerX=outer.width/2;
		int centerY=outer.height/2;
		
		
		Area area;
		// Capacity is eight: every zone except None and Center.
		Map<Zone, Area> areas=new HashMap<>(Zone.values().length-2);
		
		areas.put(Zone.N, create(outer.x+centerX-majorXSegmentCenter, outer.y, majorXSegment, thickness));
		
		area=create(outer.x+outer.width-minorXSegment, outer.y, minorXSegment, thickness);
		area.add(create(outer.x+outer.width-thickness,outer.y,thickness,minorYSegment));
		areas.put(Zone.NE, area);
		
		areas.put(Zone.E, create(outer.x+outer.width-thickness, outer.y+centerY-majorYSegmentCenter, thickness, majorYSegment));
	
		area=create(outer.x+outer.width-thickness, outer.y+outer.height-minorYSegment, thickness, minorYSegment);
		area.add(create(outer.x+outer.width-minorXSegment, outer.y+outer.height-thickness, minorXSegment, thickness));
		areas.put(Zone.SE, area);
		
		areas.put(Zone.S, create(outer.x+centerX-majorXSegmentCenter, outer.y+outer.height-thickness, majorXSegment, thickness));
	
		area=create(outer.x, outer.y+outer.height-minorYSegment, thickness, minorYSegment);
		area.add(create(outer.x, outer.y+outer.height-thickness, minorXSegment, thickness));
		areas.put(Zone.SW, area);
		
		areas.put(Zone.W, create(outer.x, outer.y+centerY-majorYSegmentCenter, thickness, majorYSegment));
	
		area=create(outer.x, outer.y, minorXSegment, thickness);
		area.add(create(outer.x, outer.y, thickness, minorYSegment));
		areas.put(Zone.NW, area);
				
		return areas;
	}
}
