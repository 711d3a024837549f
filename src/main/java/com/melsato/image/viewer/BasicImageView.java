package com.melsato.image.viewer;

import com.melsato.Utilities;
import com.melsato.image.viewer.layer.palette.BasicPaletteLayer;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.BasicImagePresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;

/**
 * The base MVC component for displaying the contents of an image along
 * with many interaction compoents needed by viewers in general.
 *
 * @param <T> Image type that this component can display.
 */
public class BasicImageView<T extends BasicImageModel>
	extends RocheBuilder {

	/** {@code BasicImagePresentationModel} being used for coordination. */
	private final BasicImagePresentationModel<T> imagePM;
	/** Actions being represented by components of this view. */
	private final ActionInfoMap actions;

	/**
	 * Creates instance that will bind in the underlying presentation
	 * model and the given list of actions to the correct components.
	 *
	 * @param imagePM	PresentationModel to bind in
	 * @param actions	Actions that this view should display
	 */
	public BasicImageView(BasicImagePresentationModel<T> imagePM,
		ActionInfoMap actions) {
		this.imagePM	= imagePM;
		this.actions	= actions;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Uses a single growing column.  The top row will be the location
	 * stuff, and the last row will contain the actual image viewer,
	 * which is the only row that is allowed to grow.
	 */
	@Override
	protected String[] getLayoutSpecs() {
		return new String[] {
			"fill:default:grow",
			"pref, (B/2)RU, fill:default:grow",
		};
	}

	@Override
	protected Component build() throws BuilderException {
		final JComponent component = (JComponent)super.build();
			// The view is reset once, on the first ancestor resize at which is2D accepts the image
			// view's size. Later resizes leave the view as it is.
			component.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
				@Override
				public void ancestorResized(HierarchyEvent	e) {

					if(	UIUtilities.is2D(
						imagePM.getImageView().getSize()) == true)
					{
						// Removed before resetView, so any resize that the reset causes cannot run
						// the reset again.
						component.removeHierarchyBoundsListener(this);
						imagePM.resetView();
					}
				}
			});

		return component;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>Creates a component to display location stuff and image viewer
	 * panes.
	 */
	@Override
	protected PanelBuilder populate(PanelBuilder builder,
		CellConstraints constraints) throws BuilderException {
		// Row 1 holds the location view. Subclasses must override createLocationView, because the
		// default returns null and both this add and the visibility binding use the result.
		Component comp = builder.add(
			createLocationView(), constraints.xy(1,1));

		ValueModel locationVisibleVM = imagePM
			.getModel(Utilities.beanName(BasicImageModel.Property.LocationVisible));

		// Sets the component's visibility from the model now, then keeps the two in step.
		PropertyConnector.connectAndUpdate(locationVisibleVM, comp, "visible");

		// Row 3 is the only growing row, so the viewer takes all the extra height.
		builder.add(createImageViewer(), constraints.xy(1,3));

		return builder;
	}

	/**
	 * Creates the appropriate viewer component for this
	 * type of image.
	 *
	 * @return Component for viewing this type of image.
	 * @throws BuilderException if it encounters some error building UI.
	 */
	protected Component createImageViewer() throws BuilderException {
		// Hook for subclasses. The default null is passed straight to the builder.
		return null;
	}

	/**
	 * Creates the appropriate location view component for this
	 * type of image.
	 *
	 * @return Component for viewing this type of image's location.
	 * @throws BuilderException if it encounters some error building UI.
	 */
	protected Component createLocationView() throws BuilderException {
		return null;
	}

	/**
	 * Creates the palette layer for this image view.
	 *
	 * @return BasicPaletteLayer
	 */
	protected BasicPaletteLayer createPaletteLayer() {
		// A new layer is created on every call.
		return new BasicPaletteLayer<T> (imagePM, actions);
	}

	/**
	 * Returns the actions to be represented by this view.
	 *
	 * @return actions to display.
	 */
	protected ActionInfoMap	getActions() {
		return actions;
	}

	/**
	 * Returns the underlying presentation model used by this
	 * view.
	 *
	 * @return Image presentation model
	 */
	protected BasicImagePresentationModel<T>	getImagePM() {
		return imagePM;
	}
}
