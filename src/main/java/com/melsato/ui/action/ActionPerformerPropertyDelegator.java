package com.melsato.ui.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Takes its enabled state and execution from an action of the same NAME, found in the component
 * given as the new value of a watched property. It stays disabled while none is found.
 */
public class ActionPerformerPropertyDelegator extends ActionPerformer {

	private Action delegate;
	// the component the delegate action was found in, used as the source of delegated events
	private JComponent delegateSource;
	// the components the property listener is attached to
	private Component[] parentComponents;

	// switches the delegate to the action of the component given as the new property value
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			final Object nv = evt.getNewValue();
			// A null new value keeps the current delegate.
			if (nv == null) {
				return;
			}

			if (nv instanceof JComponent) {
				final JComponent jComp = ((JComponent) nv);
				// search for the same action in the current component
				final Action action = findComponentWithAction(jComp, getValue(Action.NAME));
				changeDelegate(jComp, action);
			}

		}
	};

	public ActionPerformerPropertyDelegator(ActionInfo actionInfo, Component[] parentComponent, String propertyKey) {
		super(actionInfo);
		// store this for the actual delegation
		this.parentComponents = parentComponent;
		// attach the property listener to all major components needed
		for (int i = 0; i < this.parentComponents.length; i++) {
			// Listeners go on each parent and on descendants already holding the client property.
			// Components added later are not covered.
			this.parentComponents[i].addPropertyChangeListener(propertyKey, propertyListener);
			// recursively go through the nested components to attach the property listener as well
			addListenerToComponentsWithProperty(parentComponent[i], propertyKey);
		}
	}

	/**
	 * Recursively searches through the nested components of the given component to attach the property listener to all components having the property.
	 * 
	 * @param component
	 *            from where the search begins. It could be itself
	 * @param key
	 *            the property key
	 */
	private void addListenerToComponentsWithProperty(final Component component, final String key) {
		// see whether the component has the property and attach the delegator
		if (component instanceof JComponent) {
			final JComponent jComponent = (JComponent) component;
			// see if it has the property, less expensive than the lookup
			final Object v = jComponent.getClientProperty(key);
			// Only a non-null client property counts; absent and null are treated alike.
			if (v != null) {
				// add the listener here
				jComponent.addPropertyChangeListener(key, propertyListener);
			}
		}
		// check all the child components as well
		if (component instanceof Container) {
			final Component[] comps = ((Container) component).getComponents();
			for (Component subComponent : comps) {
				// search recursively
				addListenerToComponentsWithProperty(subComponent, key);
			}
		}
	}

	/**
	 * Recursively searches for a component with the specified action ID.
	 * 
	 * @param component
	 *            the component where the search begins
	 * @param actionId
	 *            the identifier for the action
	 * @return the action found, null otherwise
	 */
	private static Action findComponentWithAction(final Component component, final Object actionId) {
		Action action = null;

		// only visible and enabled
		if (!component.isVisible() || !component.isEnabled()) {
			return action;
		}

		// only JComponents have the ActionMap property
		if (component instanceof JComponent) {
			final JComponent jComponent = (JComponent) component;
			// avoid a call if the component is not visible or enabled
			if (!jComponent.isVisible() || !jComponent.isEnabled()) {
				return action;
			}

			// Depth-first: the component's own ActionMap wins over its children, and the first
			// child match wins.
			action = jComponent.getActionMap().get(actionId);
			if (action != null) {
				return action;
			}
		}
		// check all the child components as well
		if (component instanceof Container) {
			final Component[] comps = ((Container) component).getComponents();
			for (Component compo : comps) {
				action = findComponentWithAction(compo, actionId);
				if (action != null) {
					return action;
				}
			}
		}

		// component did not have the action so return null
		return action;
	}

	/**
	 * Replaces AbstractAction's listener list so bound buttons hear the changes forwarded from the
	 * delegate.
	 */
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	private final PropertyChangeListener delegateListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Delegate changes are re-fired as this action's own, so bound buttons track the
			// delegate's enabled state.
			changeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		}
	};

	private void changeDelegate(JComponent comp, Action action) {
		// Detach first so the old delegate's changes stop being forwarded.
		if (delegate != null) {
			delegate.removePropertyChangeListener(delegateListener);
		}

		delegateSource = comp;
		delegate = action;

		boolean delgateEnabled = false;
		if (delegate != null) {
			delegate.addPropertyChangeListener(delegateListener);
			delgateEnabled = delegate.isEnabled();
		}

		// The old value is the negation of the new one because firePropertyChange drops events
		// with equal values. This way every switch is announced.
		changeSupport.firePropertyChange("enabled", !delgateEnabled, delgateEnabled);
	}

	@Override
	public boolean isEnabled() {
		return delegate != null && delegate.isEnabled();
	}

	@Override
	public void setEnabled(boolean newValue) {
		// Ignored while no delegate is set.
		if (delegate != null) {
			delegate.setEnabled(newValue);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (delegate != null) {
			// it is the delegate
			delegate.actionPerformed(new ActionEvent(delegateSource, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
		}
	}

}
