/*
 * Lays small icon labels on the palette layer over a content component that sits on the default
 * layer, one label for each field that has validation messages. The constructor listens for new
 * results on the model, and each result makes updateFeedback rebuild the labels. updateFeedback
 * removes the old labels and then walks the content tree recursively, matching each field's
 * message keys against the result. doLayout stretches the content over the whole pane and puts
 * each label at the bottom-left corner of its field. The preferred size is taken from the content
 * alone, since the labels only overlap it.
 */
package com.melsato.ui.builder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;
import com.jgoodies.validation.view.ValidationResultViewFactory;

/**
 * Shows a content component and, over the lower left corner of each of its fields that has a
 * validation message (found by the field's message key), a small icon of the message's severity
 * with the messages as tooltip.
 */
public class IconFeedbackPanel extends JLayeredPane {

	private final ValidationResultModel model;
	private final JComponent content;
	/** The icon labels shown, by the field they belong to. */
	private final Map<JComponent, JLabel> feedback = new HashMap<JComponent, JLabel>();

	public IconFeedbackPanel(ValidationResultModel model, JComponent content) {
		this.model = model;
		this.content = content;
		// The content goes on DEFAULT_LAYER so that labels added on PALETTE_LAYER paint above it.
		add(content, DEFAULT_LAYER);
		model.addPropertyChangeListener(ValidationResultModel.PROPERTY_RESULT, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateFeedback();
			}
		});
		// This first call shows any result the model already held before the listener was
		// registered.
		updateFeedback();
	}

	private void updateFeedback() {
		// The labels must leave the pane before the map is cleared, or they would stay painted
		// with nothing left to position or remove them.
		for (JLabel label : feedback.values()) {
			remove(label);
		}
		feedback.clear();
		addFeedback(content, model.getResult());
		revalidate();
		repaint();
	}

	private void addFeedback(Container container, ValidationResult result) {
		for (Component child : container.getComponents()) {
			if (!(child instanceof JComponent)) {
				continue;
			}
			final JComponent field = (JComponent) child;
			final Object[] keys = ValidationComponentUtils.getMessageKeys(field);
			// A field without message keys gets the empty result, so it gets no label, but its
			// children are still visited.
			final ValidationResult fieldResult = keys == null ? ValidationResult.EMPTY : result.subResult(keys);
			if (fieldResult.hasMessages()) {
				final Icon icon = ValidationResultViewFactory.getSmallIcon(fieldResult.getSeverity());
				final JLabel label = new JLabel(icon);
				label.setToolTipText(fieldResult.getMessagesText());
				feedback.put(field, label);
				add(label, PALETTE_LAYER);
			}
			// The recursion passes the whole result, not fieldResult, so nested fields are matched
			// on their own keys, and a container and a field inside it can both get labels.
			addFeedback(field, result);
		}
	}

	@Override
	public void doLayout() {
		content.setBounds(0, 0, getWidth(), getHeight());
		// The content is laid out first so that field positions are current before the labels are
		// placed from them.
		content.doLayout();
		for (Map.Entry<JComponent, JLabel> entry : feedback.entrySet()) {
			final JComponent field = entry.getKey();
			final JLabel label = entry.getValue();
			// Example: a field at (10, 20) with height 30 gives the corner (10, 50) in its parent,
			// converted into this pane; a label 16 high then gets y = corner.y - 16, so it sits
			// just inside the field's bottom edge.
			final Point corner = SwingUtilities.convertPoint(field.getParent(), field.getX(),
					field.getY() + field.getHeight(), this);
			label.setBounds(corner.x, corner.y - label.getPreferredSize().height,
					label.getPreferredSize().width, label.getPreferredSize().height);
		}
	}

	@Override
	public java.awt.Dimension getPreferredSize() {
		return content.getPreferredSize();
	}
}
