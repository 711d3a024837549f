/*
 * Builds a Swing viewer for one camera image held in a BasicImageModel and its presentation model.
 * The constructor registers one action per ImageActions constant, and each action dispatches
 * through perform to a model or presentation-model command. createImageViewer stacks the image,
 * quadrant, statistics and outline panels in a layered pane inside a scroll pane. It binds the
 * scale, brightness and visibility properties to handlers and panels, routes viewport mouse events
 * through a delegator, and overlays a palette and a mouse-info panel. open creates the model, the
 * view and a frame, and main calls open on the event thread with the first argument as the file.
 */
package example;

import com.jgoodies.binding.beans.PropertyConnector;
import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.melsato.image.viewer.BasicImageView;
import com.melsato.image.viewer.BasicMouseInfoView;
import com.melsato.image.viewer.LayerBoundsAdjuster;
import com.melsato.image.viewer.LocationView;
import com.melsato.image.viewer.MouseDelegator;
import com.melsato.image.viewer.MouseScrollHandler;
import com.melsato.image.viewer.ScaleHandler;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.layer.BasicContextMenu;
import com.melsato.image.viewer.layer.ImageLayer;
import com.melsato.image.viewer.layer.OutlineLayer;
import com.melsato.image.viewer.layer.QuadrantsLayer;
import com.melsato.image.viewer.layer.StatisticsLayer;
import com.melsato.image.viewer.layer.palette.BasicPaletteLayer;
import com.melsato.image.viewer.layer.palette.ImageActions;
import com.melsato.image.viewer.layer.palette.brightness.BrightnessHandler;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.BasicImagePresentationModel;
import com.melsato.image.viewer.model.CameraType;
import com.melsato.ui.MouseAndPopupAdapter;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The library's example: a viewer, made of the library's views, layers and handlers, for the
 * camera image (.pif or .png) named on the command line.
 */
public class ImageViewerExample extends BasicImageView<BasicImageModel> {
	/**
	 * The presentation model's bean, kept so that perform and createImageViewer can call model
	 * commands directly.
	 */
	final BasicImageModel model;
	/** Set by createImageViewer. */
	ScaleHandler scaleHandler;
	/**
	 * Created with the view; createImageViewer adds the image panel to it and binds its brightness
	 * property.
	 */
	BrightnessHandler brightnessHandler = new BrightnessHandler();

	public ImageViewerExample(BasicImagePresentationModel<BasicImageModel> imagePM) {
		// The action map is sized to the number of ImageActions constants because the loop below
		// puts exactly one performer per constant.
		super(imagePM, new ActionInfoMap(ImageActions.values().length));
		model = imagePM.getBean();
		// The loop variable is final, so each anonymous performer captures its own constant and
		// calls perform with it when triggered.
		for (final ImageActions action : ImageActions.values()) {
			getActions().put(new ActionPerformer(action) {
				public void actionPerformed(ActionEvent e) {
					perform(action);
				}
			});
		}
	}

	/** The model's command for each action. */
	void perform(ImageActions action) {
		// A constant with no case here does nothing when its action fires.
		switch (action) {
		case ShowImage: getImagePM().toggleImageLayer(); break;
		case Collapse: model.setPaletteVisible(false); break;
		case Expand: model.setPaletteVisible(true); break;
		case BrightnessControl: model.switchBrightnessControlVisible(); break;
		case ResetView: getImagePM().resetView(); break;
		case LocationShow: getImagePM().locationVisible(true); break;
		// ScaleIn and ScaleOut differ only in the sign of the step passed to adjustScale: -1 and
		// 1.
		case ScaleIn: getImagePM().adjustScale(-1); break;
		case ScaleOut: getImagePM().adjustScale(1); break;
		case AddSingleStatistics: getImagePM().addSingleStatistics(); break;
		case AddQuadrantStatistics: getImagePM().addQuadrantStatistics(); break;
		case RemoveStatistic: getImagePM().removeSelectedStatistics(); break;
		case ClearStatistics: getImagePM().clearStatistics(); break;
		case ShowQuadrants: getImagePM().toggleQuadrantsLayer(); break;
		}
	}

	@Override
	protected Component createLocationView() throws BuilderException {
		return new LocationView<BasicImageModel>(getImagePM()).get();
	}

	@Override
	protected Component createImageViewer() throws BuilderException {
		// The flag from the camera type is given to the image layer before the camera image is set
		// on it.
		final ImageLayer image = new ImageLayer(model.getCameraType().isJunior16Bit());
		image.setCameraImage(model.getCameraImage());
		// The cast requires image.get() to return a ScaledPanel; any other component would throw
		// ClassCastException while the viewer is built.
		final ScaledPanel imagePanel = (ScaledPanel) image.get();
		QuadrantsLayer<BasicImageModel> quadrants = new QuadrantsLayer<BasicImageModel>(getImagePM());
		StatisticsLayer<BasicImageModel> statistics = new StatisticsLayer<BasicImageModel>(getImagePM());
		OutlineLayer<BasicImageModel> outline = new OutlineLayer<BasicImageModel>(getImagePM());
		// The array order is also the stacking order, and the scale handler receives this same
		// set, so the image and the three overlays are scaled together.
		ScaledPanel[] panels = { imagePanel, quadrants.get(), statistics.get(), outline.get() };
		final JLayeredPane layers = new JLayeredPane();
		for (ScaledPanel panel : panels) {
			// Each panel goes on top of the ones before it, so the overlays show over the image.
			layers.add(panel, JLayeredPane.DEFAULT_LAYER, 0);
		}
		layers.addComponentListener(new LayerBoundsAdjuster(layers, layers));
		final JScrollPane scroller = new JScrollPane(layers);
		getImagePM().setImageView(scroller.getViewport());
		// The image dimension comes from the camera image, not from the panel, so the handler
		// works in image pixels.
		scaleHandler = new ScaleHandler(panels, scroller.getViewport(), model.getCameraImage().getDimension());
		layers.addMouseWheelListener(scaleHandler);
		// updateProperty2 copies the model's current scale into the handler at once, so the
		// initial scale takes effect. The outlineRescale connection below is not updated at
		// connect time, so it acts only on later changes.
		PropertyConnector.connect(model, "scale", scaleHandler, "scale").updateProperty2();
		PropertyConnector.connect(model, "outlineRescale", scaleHandler, "outlineRescale");
		brightnessHandler.add(imagePanel);
		// Each connectAndUpdate sets the target property from the value model immediately and then
		// keeps it in step.
		PropertyConnector.connectAndUpdate(getImagePM().getModel("brightness"), brightnessHandler, "brightness");
		PropertyConnector.connectAndUpdate(getImagePM().getModel("imagesVisible"), imagePanel, "visible");
		PropertyConnector.connectAndUpdate(getImagePM().getModel("quadrantsVisible"), quadrants.get(), "visible");
		// A location is shown at the centre of the view, at the current scale.
		model.addPropertyChangeListener("locationCenter", e -> {
			Point center = (Point) e.getNewValue();
			Rectangle view = scroller.getViewport().getViewRect();
			double scale = scaleHandler.getScale();
			// Example: an 800x600 view at scale 2 gives w=400 and h=300. A centre of (1000,500)
			// then gives the rectangle (800,350,400,300).
			int w = (int) (view.width / scale), h = (int) (view.height / scale);
			scaleHandler.setOutlineRescale(new Rectangle(center.x - w / 2, center.y - h / 2, w, h));
		});
		MouseAndPopupAdapter mousePoint = new MouseAndPopupAdapter() {
			public void mouseMoved(MouseEvent e) {
				// The same converted point is stored as the mouse point and used for the intensity
				// look-up, so both refer to one image position.
				Point point = imagePanel.toReal(e);
				model.setMousePoint(point);
				model.updateIntensity(point);
			}
		};
		// The delegator opens the menu once per gesture, when no layer consumed the release, so a
		// right-drag that draws an outline or a statistics region opens none. The menu's own
		// press and release tracking stays off.
		MouseDelegator.listen(scroller.getViewport(), Arrays.<MouseAndPopupAdapter>asList(
				statistics, outline, new MouseScrollHandler(scroller.getViewport()), mousePoint,
				new BasicContextMenu<BasicImageModel>(imagePanel, getImagePM(), getActions()) {
					public void mousePressed(MouseEvent e) {
					}

					public void mouseReleased(MouseEvent e) {
					}
				}));

		// The palette goes in PALETTE_LAYER and the scroller in DEFAULT_LAYER, so the palette
		// floats above the image.
		BasicPaletteLayer<BasicImageModel> palette = createPaletteLayer();
		JLayeredPane viewer = new JLayeredPane();
		viewer.add(scroller, JLayeredPane.DEFAULT_LAYER);
		viewer.add(palette.get(), JLayeredPane.PALETTE_LAYER);
		try {
			// createImageViewer declares only BuilderException, so an ImageException from the
			// corrected image is wrapped with its message and cause.
			palette.setImage(model.getCameraImage().getCorrected());
		} catch (ImageException e) {
			throw new BuilderException(e.getMessage(), e);
		}
		JPanel mouseInfo = new JPanel(new BorderLayout());
		// The panel is not opaque, so only its SOUTH view covers the image and the rest of it
		// shows through.
		mouseInfo.setOpaque(false);
		mouseInfo.add(new BasicMouseInfoView<BasicImageModel>(getImagePM()).get(), BorderLayout.SOUTH);
		viewer.add(mouseInfo, JLayeredPane.PALETTE_LAYER);
		viewer.addComponentListener(new LayerBoundsAdjuster(viewer, viewer));
		// Each action's accelerator is registered on the returned viewer.
		for (ActionPerformer action : getActions().values()) {
			ActionPerformer.accelerator(viewer, action);
		}
		return viewer;
	}

	/** Opens the image in a frame with the viewer. */
	public static ImageViewerExample open(File imageFile) throws Exception {
		BasicImageModel model = new BasicImageModel();
		// The camera type must be set before the view is built, because createImageViewer reads it
		// for the image layer.
		model.setCameraType(CameraType.GSFlx);
		model.setCameraImage(CameraImage.create(imageFile));
		ImageViewerExample viewer = new ImageViewerExample(new BasicImagePresentationModel<BasicImageModel>(model));
		JFrame frame = new JFrame(imageFile.getName());
		frame.getContentPane().add(viewer.get());
		// The frame gets a fixed 900x700 size rather than a packed one.
		frame.setSize(900, 700);
		frame.setVisible(true);
		return viewer;
	}

	public static void main(final String[] args) throws Exception {
		// invokeAndWait builds the frame on the event thread and blocks main until it is built.
		// Because the lambda cannot throw checked exceptions, any failure, including a missing
		// argument, is wrapped in IllegalStateException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				// open returns the view, not the frame, so the frame is found as the window
				// ancestor of the view's component. EXIT_ON_CLOSE is set only when started from
				// main, so callers of open keep the frame's default close operation.
				JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(open(new File(args[0])).get());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
