/*
 * Shows content in an always-on-top borderless JWindow centered on screen, adding a 2-pixel line
 * border to the content. By default the window closes on a mouse click or the Escape key, the
 * latter through a KeyEventDispatcher registered with the global KeyboardFocusManager. The timed
 * show variant also schedules close on a java.util.Timer. close hides the window at once and
 * leaves timer cancellation, dispatcher removal and dispose to the event dispatch thread.
 */
package com.melsato.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class SplashWindow extends JWindow {

	/**
	 * One timer per window; cancelling it in close ends its background thread.
	 */
	private final Timer closeTimer = new Timer();
	private static SplashWindow splashWindow;
	/**
	 * While registered, it consumes Escape keystrokes application-wide by returning true, so no
	 * component receives them; other keys pass on.
	 */
	private final KeyEventDispatcher escapeKey = new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				close();
				return true;
			}
			return false;
		}
	};

	/**
	 * No timer is scheduled, so the caller closes the returned window itself.
	 */
	public static SplashWindow show(JComponent content) {
		SplashWindow splashWindow = new SplashWindow(content);
		splashWindow.setVisible(true);
		return splashWindow;
	}

	/**
	 * A waitTime of 0 closes as soon as the timer runs; negative values are rejected before any
	 * window is created. The window is kept only in the static field, not returned.
	 */
	public static void show(JComponent content, long waitTime) {
		if (waitTime < 0) {
			throw new IllegalArgumentException("Wait time ' " + waitTime
					+ "' must be >= 0");
		}
		splashWindow = new SplashWindow(content);
		splashWindow.setVisible(true);
		splashWindow.scheduleClose(waitTime);
	}

	private SplashWindow(JComponent content) {
		this(content, true);
	}

	private SplashWindow(JComponent content, boolean userClosable) {
		setAlwaysOnTop(true);
		getContentPane().add(content, BorderLayout.CENTER);

		Border border = BorderFactory.createLineBorder(new Color(0, 110, 199),
				2);
		content.setBorder(border);

		if (userClosable) {
			addCloseOnClickListener();
			addCloseOnEscapeAction();
		}
		// Packing before centering gives the window its final size, so centering uses the real
		// dimensions.
		pack();
		UIUtilities.centerWindowOnScreen(this);
	}

	public void close() {
		setVisible(false);
		Runnable closer = new Runnable() {
			public void run() {
				closeTimer.cancel();
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.removeKeyEventDispatcher(escapeKey);
				dispose();
			}
		};
		SwingUtilities.invokeLater(closer);
	}

	private void scheduleClose(long waitTime) {
		TimerTask closeTask = new TimerTask() {
			public void run() {
				close();
			}
		};
		closeTimer.schedule(closeTask, waitTime);
	}

	private void addCloseOnClickListener() {
		MouseListener listener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				close();
			}
		};
		addMouseListener(listener);
	}

	private void addCloseOnEscapeAction() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(escapeKey);
	}

	/**
	 * Demonstration: a four-second splash over a test frame that exits the application when
	 * closed.
	 */
	public static void main(String[] argv) {
		JLabel label = SplashContent.createProgressLabel();
		label.setText("Loading...");
		Resources resources = ResourceFactory.get(SplashWindow.class);
		final Icon icon = resources.getIcon("splash");
		SplashContent content = new SplashContent(new String[] {
				"Test line 1", "Test line 2" }, icon, label);
		
		show(content, 4000);
		Runnable runner = new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Test Splash Frame");
				frame.getContentPane().add(new JLabel(icon));
				frame.setLocation(200, 200);
				frame.setSize(200, 200);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		};
		SwingUtilities.invokeLater(runner);
	}
}
