package com.melsato.ui;

import com.melsato.Configuration;
import com.melsato.ui.builder.BuilderException;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsulates a frame that can save its state.
 */
public class RestorableFrame {

	private static final Log LOG = LogFactory.getLog(RestorableFrame.class);

	private Configuration transientConfig;
	private final Image windowIcon;
	private String openingProgress;
	private final String boundsKey;
	private final String stateKey;
	private final double fullSizePercentage;

	/** The frame. */
	protected JFrame frame;

	/**
	 * Track the position and size of the window, in case the user should maximize the main window, then close it.
	 * We want it to re-open at the same place and size when un-maximized.
	 */
	private Rectangle normalBounds;

	/**
	 * Create a restorable frame.  To trigger restoration, call {@link #getFrame} to cause the frame
	 * to be created.
	 *
	 * @param transientConfig  The transient configuration.
	 * @param windowIcon  The window icon image.
	 * @param openingProgress  The description of the current opening action.
	 * @param boundsKey  The key to use to recall and store bounds.
	 * @param stateKey  The key to use to recall and store state.
	 * @param fullSizePercentage  The default size of the window.
	 */
	public RestorableFrame(Configuration transientConfig, Image windowIcon, String openingProgress,
						   String boundsKey, String stateKey, double fullSizePercentage) {
		this.transientConfig = transientConfig;
		this.windowIcon = windowIcon;
		this.openingProgress = openingProgress;
		this.boundsKey = boundsKey;
		this.stateKey = stateKey;
		this.fullSizePercentage = fullSizePercentage;
	}

	/**
	 * Get the frame.
	 *
	 * @return  The frame.
	 * @throws BuilderException  On error in frame creation.
	 */
	public JFrame getFrame() throws BuilderException {
		if (frame == null) {
			createFrame();
		}

		return frame;
	}

	/**
	 * Close frame.
	 */
	public void close() {
		// getFrame must have been called first, since frame is dereferenced here; state is saved
		// before the frame is disposed.
		saveState();
		if (frame.isVisible()) {
			frame.dispose();
		}
	}

	private String createFrameName() {
		return boundsKey + ',' + stateKey;
	}

	/**
	 * Create the frame.
	 *
	 * @throws BuilderException  On error in frame creation.
	 */
	protected void createFrame() throws BuilderException {
		// create frame
		requestFrame(createFrameName());
		// Seeds normalBounds so saveState has a value even if no move or resize event arrives
		// while the frame is normal.
		normalBounds = frame.getBounds();
		frame.setIconImage(windowIcon);
		frame.setTitle(openingProgress);

		// always set closing behavior to "do nothing", because we handle this by using a window listener
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// make frame displayeable
		frame.setVisible(true);

		// display stored location
		recallState();

		// lay out the contents continuously while the window is being resized
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
	}

	private void recallState() {
		recallState(transientConfig, frame, boundsKey, stateKey, fullSizePercentage);
	}

	private void saveState() {
		saveState(transientConfig, frame, boundsKey, stateKey, normalBounds);
	}

	private static void saveState(Configuration transientConfig, Frame frame,
								  String boundsKey, String stateKey, Rectangle normalBounds) {
		// an iconified frame is stored as normal
		int extendedState = frame.getExtendedState();
		// The state is a bit mask; storing 0 (NORMAL) in place of ICONIFIED keeps the frame from
		// reopening minimized, while a maximized state is kept.
		if ((extendedState & Frame.ICONIFIED) > 0) {
			extendedState = 0;
		}
		Properties props = transientConfig.getProperties();
		// The last unmaximized bounds are stored rather than the current ones, so a maximized
		// frame restores to its earlier size.
		transientConfig.setRectangle(boundsKey, normalBounds);
		props.setProperty(stateKey, Integer.toString(extendedState));

		transientConfig.save();
	}

	private static void recallState(Configuration transientConfig, final JFrame frame,
									String boundsKey, String stateKey, double fullSizePercentage) {

		Properties props = transientConfig.getProperties();

		// recall the bounds of the window from the configuration
		Rectangle boundsProperty = transientConfig.getRectangle(boundsKey);
		// A stored rectangle with zero or negative width or height counts as absent, and the frame
		// is centered at fullSizePercentage instead.
		if ((boundsProperty.width > 0) && (boundsProperty.height > 0)) {
			frame.setBounds(boundsProperty);
		} else {
			UIUtilities.centerRectangleOnScreen(frame, fullSizePercentage);
		}

		// now, make sure that the bounds are within the screen
		Rectangle bounds = frame.getBounds();
		// The bounds are pinned and then applied again, so restored bounds from another screen
		// setup are brought back on screen.
		UIUtilities.pinRectangleToScreen(frame, bounds);

		// size
		frame.setBounds(bounds);

		// now that the bounds of the window are set off of the current configuration,
		// set the state based on any stored configuration settings

		// use property
		String stateString = props.getProperty(stateKey);
		if ((stateString != null) && (stateString.length() > 0)) {
			// A non-numeric stored state throws NumberFormatException, which is not caught here.
			int state = Integer.parseInt(stateString);

			// get the toolkit
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// An unsupported state is only logged, and the frame keeps the bounds set above.
			if (toolkit.isFrameStateSupported(state)) {
				// apply the stored state later on the event thread
				UIUtilities.invokeLater(new Runnable() {
					public void run() {
						frame.setExtendedState(Integer.parseInt(stateString));
					}
				});
			} else {
				LOG.info("Frame state " + state + " not supported on this operating system, maximizing frame.");
			}
		}
	}

	private void requestFrame(String nameKey) {
		Frame[] frames = Frame.getFrames();
		for (Frame candidate : frames) {
			// An existing frame with the same name is reused as is, so the listeners below are
			// attached only once; it must be a JFrame.
			if (nameKey.equals(candidate.getName())) {
				frame = (JFrame) candidate;
				return;
			}
		}

		frame = new JFrame();
		frame.setName(nameKey);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing is routed here because the default close operation is
				// DO_NOTHING_ON_CLOSE.
				close();
			}
		});

		frame.addComponentListener(new ComponentAdapter() {
			// Moves and resizes while the frame is maximized or iconified are ignored, so
			// normalBounds keeps the last normal bounds.
			public void componentResized(ComponentEvent e) {
				// only collect sizes if the user hasn't maximized the window
				if (frame.getExtendedState() == JFrame.NORMAL) {
					normalBounds = frame.getBounds();
				}
			}
			public void componentMoved(ComponentEvent e) {
				// only collect sizes if the user hasn't maximized the window
				if (frame.getExtendedState() == JFrame.NORMAL) {
					normalBounds = frame.getBounds();
				}
			}
		});
	}
}
