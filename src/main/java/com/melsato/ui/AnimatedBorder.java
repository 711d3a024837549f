/*
 * Drives repainting for an animated border: a Swing timer repaints the bordered component on each
 * tick while the component is showing. Hierarchy SHOWING_CHANGED events start and stop the timer,
 * as does a check at construction. Painting is left to subclasses, which can also notify listeners
 * through firePropertyChange.
 */
package com.melsato.ui;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * A border that repaints its component every sleep time, so that each paint can draw the next
 * step of an animation. The timer runs while the component is showing.
 */
public abstract class AnimatedBorder implements Border {

	private final JComponent borderedComponent;
	private final Insets insets;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final Timer timer;

	public AnimatedBorder(JComponent borderedComponent, Insets insets) {
		this.borderedComponent = borderedComponent;
		this.insets = insets;
		// The delay starts at 50 ms and is changed through setSleepTime. The Swing timer fires on
		// the event thread.
		timer = new Timer(50, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This check skips a tick that arrives after the component stops showing but
				// before the timer is stopped.
				if (AnimatedBorder.this.borderedComponent.isShowing()) {
					AnimatedBorder.this.borderedComponent.repaint();
				}
			}
		});
		borderedComponent.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (AnimatedBorder.this.borderedComponent.isShowing()) {
						timer.start();
					} else {
						timer.stop();
					}
				}
			}
		});
		// The hierarchy listener reacts only to changes, so a component that is already showing
		// needs the timer started here.
		if (borderedComponent.isShowing()) {
			timer.start();
		}
	}

	/**
	 * Milliseconds between two repaints.
	 */
	public void setSleepTime(int sleepTime) {
		timer.setDelay(sleepTime);
	}

	public int getSleepTime() {
		return timer.getDelay();
	}

	public JComponent getBorderedComponent() {
		return borderedComponent;
	}

	public Insets getBorderInsets(Component c) {
		// A clone is returned, so callers cannot alter the stored insets.
		return (Insets) insets.clone();
	}

	public boolean isBorderOpaque() {
		// Reporting the border as opaque means Swing expects the subclass's paintBorder to fill
		// the whole border area.
		return true;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
