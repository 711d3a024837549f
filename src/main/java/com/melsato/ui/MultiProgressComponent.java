/*
 * Shows one row per running task of a MultiProgressModel, each row holding a text label, a
 * progress bar and a cancel button, stacked vertically above glue. The constructor registers a
 * listener, wrapped in SwingMultiProgressListener. Its started event adds a row, finished and
 * canceled remove it, and progress and text events update the matching row if one exists. Rows are
 * found in the views list by equality of task key, and addView and removeView keep views and
 * viewsComponent in step.
 */
package com.melsato.ui;

import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;
import com.melsato.Predicate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Manages multiple simultaneous progress components.
 */
public class MultiProgressComponent extends JPanel {

	private static final long serialVersionUID = -1577003297450394382L;

	private final String cancelText;
	private final MultiProgressModel model;
	private final List<ViewInfo> views;
	private final CollectionUtils collectionUtils;
	private final JComponent viewsComponent;

	/**
	 * One task's row; it relies on the enclosing component's cancelText and model, both set in the
	 * constructor before the listener is registered.
	 */
	private class ViewInfo {

		private final Object key;
		private final JLabel textLabel;
		private final JProgressBar progressBar;
		private final JButton cancelButton;
		private final JComponent component;

		private ViewInfo(final Object key) {
			this.key = key;

			textLabel = new JLabel("", SwingConstants.LEFT);
			textLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

			progressBar = new JProgressBar();
			progressBar.setMinimum(0);
			progressBar.setMaximum(Integer.MAX_VALUE);
			progressBar.setStringPainted(true);

			component = new JPanel();
			component.setLayout(new BoxLayout(component, BoxLayout.X_AXIS));

			cancelButton = new JButton(cancelText);
			final ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					model.cancel(key);
				}
			};
			cancelButton.addActionListener(cancelListener);

			final JComponent leftComponent = new JPanel();
			leftComponent.setLayout(new BoxLayout(leftComponent, BoxLayout.Y_AXIS));
			textLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
			leftComponent.add(textLabel);
			leftComponent.add(Box.createRigidArea(new Dimension(0, 2)));
			leftComponent.add(progressBar);
			leftComponent.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			component.add(leftComponent);
			component.add(cancelButton);
			component.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

			// Cancel availability is read from the model once, when the row is built, and is not
			// refreshed afterwards.
			cancelButton.setEnabled(model.getCancelEnabled(key));
		}

		private JComponent getComponent() {
			return component;
		}

		private Object getKey() {
			return key;
		}

		private void setProgress(final double progress) {
			// Maps a fraction onto the bar's 0..Integer.MAX_VALUE range: 0.5 gives 1073741823
			// after truncation and 1.0 gives Integer.MAX_VALUE. The double-to-int cast saturates,
			// so values above 1.0 also give the maximum.
			progressBar.setValue((int) (progress * Integer.MAX_VALUE));
		}

		private void setText(final String text) {
			textLabel.setText(text);
		}
	}

	private class MyListener implements MultiProgressListener {

		/**
		 * Holds the model lock while checking that the key is listed and reading its text, so a
		 * row is created only for a key the model lists at that moment. A repeated started event
		 * for one key adds a second row.
		 */
		public void started(final Object key) {
			synchronized (model) {
				if (model.getKeys().contains(key)) {
					final ViewInfo newView = new ViewInfo(key);
					newView.setText(model.getText(key));
					addView(newView);
				}
			}
		}

		/**
		 * Events for keys with no row, such as keys skipped in started, are ignored.
		 */
		public void progressUpdated(final Object key, final double progress) {
			if (viewExists(key)) {
				final ViewInfo view = getExistingView(key);
				view.setProgress(progress);
			}
		}

		public void textUpdated(final Object key, final String text) {
			if (viewExists(key)) {
				final ViewInfo view = getExistingView(key);
				view.setText(text);
			}
		}

		public void finished(final Object key) {
			removeView(key);
		}

		public void canceled(final Object key) {
			removeView(key);
		}
	}

	/**
	 * Rows are matched by calling equals on the row's stored key with the given key.
	 */
	private static Predicate<ViewInfo> getViewForKeyPredicate(final Object key) {
		final Predicate<ViewInfo> p = new Predicate<ViewInfo>() {
			public boolean evaluate(final ViewInfo view) {
				return view.getKey().equals(key);
			}
		};
		return p;
	}

	public MultiProgressComponent(final String cancelText, final MultiProgressModel model) {
		this.cancelText = cancelText;
		this.model = model;
		views = new LinkedList<ViewInfo>();
		collectionUtils = new CollectionUtilsImpl();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		viewsComponent = new JPanel();
		viewsComponent.setLayout(new BoxLayout(viewsComponent, BoxLayout.Y_AXIS));
		add(viewsComponent);
		add(Box.createVerticalGlue());
		// Registration comes last, after views and viewsComponent exist, since the listener
		// callbacks touch both.
		model.addMultiProgressListener(new SwingMultiProgressListener(new MyListener()));
	}

	private boolean viewExists(final Object key) {
		final Predicate<ViewInfo> p = getViewForKeyPredicate(key);
		return collectionUtils.exists(views, p);
	}

	private ViewInfo getExistingView(final Object key) {
		final Predicate<ViewInfo> p = getViewForKeyPredicate(key);
		return collectionUtils.find(views, p);
	}

	private void addView(final ViewInfo view) {
		views.add(view);
		viewsComponent.add(view.getComponent());
		revalidate();
		repaint();
	}

	/**
	 * Removes one matching row from both the list and the panel, then revalidates so the layout
	 * shrinks; unknown keys are ignored.
	 */
	private void removeView(final Object key) {
		if (viewExists(key)) {
			final ViewInfo view = getExistingView(key);
			views.remove(view);
			viewsComponent.remove(view.getComponent());
			revalidate();
			repaint();
		}
	}

}
