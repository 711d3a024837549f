package com.melsato.image.viewer;

import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * On resize or show, stretches every child of the guiding component to the sizing component's full
 * size at the origin, so the layers overlap exactly.
 */
public class LayerBoundsAdjuster extends ComponentAdapter {

	/** The component whose children will need their bounds set. */
	private final JComponent guidingComponent;
	/** The component whose size the children are given. */
	private final JComponent sizingComponent;

	/**
	 * Creates an adjuster to reset the bounds of all children of
	 * the guiding component to the size of the sizing component.
	 *
	 * @param guidingComponent	component whose children are resized
	 * @param sizingComponent	component providing the size
	 */
	public LayerBoundsAdjuster(JComponent guidingComponent,
		JComponent sizingComponent) {
		this.guidingComponent	= guidingComponent;
		this.sizingComponent	= sizingComponent;
	}

	@Override
	public void componentResized(ComponentEvent event) {
		adjustLayerBounds();
	}

	@Override
	public void componentShown(ComponentEvent event) {
		adjustLayerBounds();
	}

	/**
	 * Initiates the resetting of component bounds on the event thread.
	 */
	private void adjustLayerBounds() {
		// Sizes are read when the runnable runs, not when the event fires. Children added later
		// are adjusted only on the next event.
		UIUtilities.invokeLater(new Runnable() {
			@Override
			public void	run() {
				for (Component comp : guidingComponent.getComponents())
					comp.setBounds(
						0, 0, sizingComponent.getWidth(),
						sizingComponent.getHeight());
			}
		});
	}
}
