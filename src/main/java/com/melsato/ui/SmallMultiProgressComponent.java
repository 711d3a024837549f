/*
 * Shows a compact summary of a MultiProgressModel: a label and progress bar for one "active"
 * operation, hidden whenever no operations are counted. MyListener receives model callbacks. On
 * start, finish and cancel it adjusts the numOperations counter, then recomputes the active key,
 * the visibility and the tooltip from the model's current keys. Reads of the model's keys,
 * progress and text happen inside synchronized(model) blocks. A double-click on the visible panel
 * opens a separate frame holding a full MultiProgressComponent over the same model.
 */
package com.melsato.ui;

import com.melsato.Closure;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmallMultiProgressComponent extends JPanel {

	private class MyListener implements MultiProgressListener {

		public void canceled(Object key) {
			--numOperations;
			updateActiveKey();
			updateProgressVisibility();
			updateToolTip();
		}

		public void finished(Object key) {
			--numOperations;
			updateActiveKey();
			updateProgressVisibility();
			updateToolTip();
		}

		/**
		 * The reporting key becomes the shown operation even if another key has higher progress;
		 * selection by highest progress happens again only on the next start, finish or cancel.
		 * Progress is scaled onto the bar's 0..Integer.MAX_VALUE range, so 0.5 gives 1073741823.
		 */
		public void progressUpdated(Object key, double progress) {

			// Check if the key no longer exists
			synchronized (model) {
				// Updates for keys no longer in the model are dropped, so the bar and label only
				// reflect operations the model still holds.
				if (!model.getKeys().contains(key)) { return; }
				progressBar.setValue((int) (progress * Integer.MAX_VALUE));
				textLabel.setText(model.getText(key));
				maxProgress = progress;
				activeKey = key;
			}
		}

		public void started(Object key) {
			++numOperations;
			synchronized (model) {
				// Shows the new key at once if it is still in the model; updateActiveKey below
				// then replaces it with whichever key has the highest progress.
				if (model.getKeys().contains(key)) {
					double progress = model.getProgress(key);
					progressBar.setValue((int) (progress * Integer.MAX_VALUE));
					textLabel.setText(model.getText(key));
					maxProgress = progress;
					activeKey = key;
				}
			}
			updateActiveKey();
			updateProgressVisibility();
			updateToolTip();
		}

		public void textUpdated(Object key, String text) {
			// Only update the label if there is no active key or this is the
			// active key.
			if (activeKey != null && !key.equals(activeKey)) { return; }

			synchronized (model) {
				if (model.getKeys().contains(key)) {
					LOG.debug("Setting text to '" + model.getText(key) + "'");
					textLabel.setText(model.getText(key));
				}
			}
		}

	}

	private static final long serialVersionUID = 8481193323387042012L;

	private static final Log LOG = LogFactory
			.getLog(SmallMultiProgressComponent.class);

	private static Closure<MultiProgressListener> getAddToModelClosure(
			final MultiProgressModel model) {
		return new Closure<MultiProgressListener>() {
			public void execute(final MultiProgressListener listener) {
				model.addMultiProgressListener(listener);
			}
		};
	}

	private final JLabel textLabel;
	private final JProgressBar progressBar;
	private final MultiProgressModel model;
	private final JFrame fullFrame;
	/**
	 * Seeded from the model's key count in the constructor, then moved by one per start, finish or
	 * cancel event; the panel is visible only while this is non-zero.
	 */
	private int numOperations;
	/**
	 * The key whose text and progress are shown, or null when the model had no keys at the last
	 * recompute.
	 */
	private Object activeKey;
	/**
	 * Progress of the active key; 0.0 shows an empty bar and 1.0 a full one.
	 */
	private double maxProgress;

	/**
	 * Mirrors the panel's visibility so a double-click opens the full frame only while there is
	 * something to show.
	 */
	private boolean progressVisible;

	/**
	 * Uses a closure that registers the listener directly on the model.
	 */
	public SmallMultiProgressComponent(final MultiProgressModel model) {
		this(model, getAddToModelClosure(model));
	}

	public SmallMultiProgressComponent(final MultiProgressModel model,
			final Closure<MultiProgressListener> addListener) {

		this.model = model;
		textLabel = new JLabel(" ", SwingConstants.LEFT);
		textLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		// A maximum of Integer.MAX_VALUE lets fractional progress map onto the bar with fine
		// resolution.
		progressBar.setMaximum(Integer.MAX_VALUE);
		progressBar.setStringPainted(true);

		// Left align all the components
		textLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(textLabel);
		this.add(Box.createRigidArea(new Dimension(0, 2)));
		this.add(progressBar);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// Seeding the count from existing keys makes the initial visibility match operations
		// already in the model before this component was built.
		numOperations = model.getKeys().size();
		updateProgressVisibility();

		// Create the full frame
		fullFrame = new JFrame("Progress");
		MultiProgressComponent multiProgressComponent = new MultiProgressComponent(
				"Cancel", model);
		JScrollPane scroller = new JScrollPane(multiProgressComponent);
		fullFrame.setContentPane(scroller);
		fullFrame.setPreferredSize(new Dimension(300, 240));
		fullFrame.pack();
		// Captured once, so hover brightening is always relative to the original color and
		// mouseExited restores it exactly instead of compounding brighter() on repeated entries.
		final Color originalBackground = getBackground();

		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent event) {
				// Show the full frame on a double-click
				if (progressVisible && event.getClickCount() == 2) {
					fullFrame.setVisible(true);
				}
			}

			@Override
			public void mouseEntered(final MouseEvent event) {
				// On mouse over change the color a bit
				if (originalBackground == null) {
					LOG.warn("Background is null for some reason");
				} else {
					setBackground(originalBackground.brighter());
				}
			}

			@Override
			public void mouseExited(final MouseEvent event) {
				// On mouse out reset the color
				if (originalBackground == null) {
					LOG.warn("Background is null for some reason");
				} else {
					setBackground(originalBackground);
				}
			}
		};
		addMouseListener(mouseListener);

		// Must also add the mouse listener to the progress bar and the text
		// label
		progressBar.addMouseListener(mouseListener);
		textLabel.addMouseListener(mouseListener);

		// Setup the multi progress listener
		addListener.execute(new MyListener());
	}

	private void setProgressVisible(final boolean visible) {
		setVisible(visible);
		// Revalidating makes the enclosing layout recompute space when the panel appears or
		// disappears.
		revalidate();
		progressVisible = visible;
	}

	private void updateProgressVisibility() {
		setProgressVisible(numOperations != 0);
	}

	/**
	 * Picks the key with the highest progress. The first key is always taken and later keys only
	 * when strictly greater, so ties keep the earlier key in iteration order; progresses 0.2, 0.7,
	 * 0.7 select the second key. With no keys activeKey stays null and the bar and label are
	 * cleared.
	 */
	private void updateActiveKey() {
		boolean first = true;
		double maxProgress = 0;
		Object newActiveKey = null;
		synchronized (model) {
			for (final Object key : model.getKeys()) {
				final double p = model.getProgress(key);
				if (first || p > maxProgress) {
					first = false;
					maxProgress = p;
					newActiveKey = key;
				}
			}
		}

		this.maxProgress = maxProgress;
		activeKey = newActiveKey;

		// Set the text and value appropriately
		if (activeKey == null) {
			progressBar.setValue(0);
			textLabel.setText("");
		} else {
			synchronized (model) {
				// The key may leave the model between the two synchronized blocks; in that case
				// the bar and label keep their previous values.
				if (model.getKeys().contains(activeKey)) {
					progressBar.setValue((int) (this.maxProgress * Integer.MAX_VALUE));
					textLabel.setText(model.getText(activeKey));
				}
			}
		}
	}

	private void updateToolTip() {

		Collection<Object> keys = model.getKeys();
		int cancelableKeys = 0;
		for (Object key: keys) {
			if (model.getCancelEnabled(key)) {
				cancelableKeys++;
			}
		}

		int totalKeys = keys.size();
		StringBuilder buf = new StringBuilder(100);
		// Three keys with one cancel-enabled give "3 operations (1 cancellable) - ..."; the plural
		// s is added only above one, so zero keys read "0 operation". The same text goes on the
		// panel, bar and label, since each shows its own tooltip.
		buf.append(totalKeys).append(" operation");
		if (totalKeys > 1) {
			buf.append('s');
		}
		buf.append(" (").append(cancelableKeys).append(" cancellable) - double click for more information");

		String s = buf.toString();
		this.setToolTipText(s);
		progressBar.setToolTipText(s);
		textLabel.setToolTipText(s);
	}

}
