/*
 * Draws a translucent 2x2 grid over the model's camera image, splitting the image's full dimension
 * into four equal quadrants. The panel is created lazily by get(), and each paint reads the
 * current camera image from the presentation model's bean, drawing nothing when there is none.
 */
package com.melsato.image.viewer.layer;

import com.melsato.MathUtilities;
import com.melsato.image.CameraImage;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.ui.MouseAndPopupAdapter;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class QuadrantsLayer<T extends BasicImageModel> extends MouseAndPopupAdapter {

	private static final Color BORDER_COLOR = new Color(255, 128, 64, 64);

	private final PresentationModel<T> imagePM;

	private ScaledPanel component;

	public QuadrantsLayer(PresentationModel<T> imagePM) {
		this.imagePM = imagePM;
	}

	public ScaledPanel get() {
		if (component == null)
			component = new OutlinePanel();

		return component;
	}
	
    private void draw(Graphics g) {
    	CameraImage image = imagePM.getBean().getCameraImage();
    	
    	if (image == null)
    		return;
    	
    	// The halves use integer division, so a width of 101 gives two quadrants 50 wide, at x=0
    	// and x=50.
    	Rectangle outline = new Rectangle(new Point(0,0), image.getDimension());
    	
    	Graphics2D g2d = UIUtilities.to2D(g);
    	
        if (UIUtilities.is2D(outline.getBounds().getSize())) {
		    g2d.setColor(BORDER_COLOR);
		    
		    g2d.draw(new Rectangle(0, 0, outline.width / 2, outline.height / 2));
		    g2d.draw(new Rectangle(outline.width / 2, 0, outline.width / 2, outline.height / 2));
		    g2d.draw(new Rectangle(0, outline.height / 2, outline.width / 2, outline.height / 2));
		    g2d.draw(new Rectangle(outline.width / 2, outline.height / 2, outline.width / 2, outline.height / 2));
        }
    }

	private class OutlinePanel extends ScaledPanel {

		private static final float STROKE_SIZE = 3f;

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			// As in the outline layer, the stroke width works out to 1/scale, so scale 2 gives
			// 0.5.
			UIUtilities.to2D(g).setStroke(
					new BasicStroke(STROKE_SIZE
							* (1f / MathUtilities.safeFloat(STROKE_SIZE
									* (float) getScale()))));
			
			draw(g);
		}
	}
}
