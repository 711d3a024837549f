/*
 * Shows a splash window holding a text-painted progress bar and starts a progress server on port
 * 7733 whose listener drives that bar. Progress values and text update the bar, errors put the
 * exception message in its text, and finish closes the window and, when exitOnFinish is set, exits
 * the JVM. The listener needs the window and bar, so the server is built and started last.
 */
package com.melsato.ui;

import com.melsato.ProgressListener;
import com.melsato.ProgressServer;
import com.melsato.ProgressServerImpl;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * ProgressServerSplashWindow
 *
 * A very simple implementation of a splash window that accepts connections from a progress client to listen and display progress and
 * other updates.
 *
 */
public final class ProgressServerSplashWindow {

	private static final class MyProgressListener implements ProgressListener {

		private final boolean _exitOnFinish;
		private final SplashWindow _splashWindow;
		private final JProgressBar _progressBar;
		private MyProgressListener(boolean exitOnFinish, SplashWindow splashWindow, JProgressBar progressBar) {
			_exitOnFinish = exitOnFinish;
			_splashWindow = splashWindow;
			_progressBar = progressBar;
		}

		public void progressUpdated(int progress) {
			_progressBar.setValue(progress);
		}

		public void progressText(String text) {
			_progressBar.setString(text);
		}

		public void finished() {
			_splashWindow.close();
			// When set, the JVM exits with status 0 right after the window closes, which also ends
			// any other open frames.
			if (_exitOnFinish)
				System.exit(0);
		}

		public void error(Exception exception) {
			_progressBar.setString(exception.getMessage());
		}
	};

	public ProgressServerSplashWindow(boolean exitOnFinish, String[] header, Icon icon) {
		JProgressBar progressBar = new JProgressBar();
		// String painting must be on, or the text set by progressText and error would not appear
		// on the bar.
		progressBar.setStringPainted(true);
		SplashContent content = new SplashContent(header, icon, progressBar);
		SplashWindow splash = SplashWindow.show(content);
		ProgressListener listener = new MyProgressListener(exitOnFinish, splash, progressBar);
		ProgressServer progressServer = new ProgressServerImpl(listener, 7733);
		progressServer.start();
	}

	/**
	 * This is a test.
	 */
	public static void main(String[] argv)
	{
		Resources resources = ResourceFactory.get(ProgressServerSplashWindow.class);
		final Icon icon = resources.getIcon("splash");

		new ProgressServerSplashWindow(true, new String[]{"Test line 1", "Test line 2"}, icon);
		Runnable runner = new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Test Splash Frame");
				frame.getContentPane().add(new JLabel(icon));
				frame.setLocation(200,200);
				frame.setSize(200,200);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		};
		// The test frame is built later on the Swing event thread, while the splash and server are
		// already running.
		SwingUtilities.invokeLater(runner);
	}
}
