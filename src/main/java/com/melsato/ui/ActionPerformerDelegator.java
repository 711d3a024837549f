package com.melsato.ui;

import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This action performer forwards the event to the action of the current focus owner.
 *  The enabled state and property changes are delegated to that action.
 */
public class ActionPerformerDelegator extends ActionPerformer {

    /**
     * Null when the last eligible focus owner held no matching action, which makes this action
     * report disabled.
     */
    Action delegate = null;
    JComponent delegateSource = null;
    Component[] parentComponents;

	private PropertyChangeListener focusOwnerListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if ("focusOwner".equals(evt.getPropertyName())) {
				changeDelegate(evt);
			}
		}
	};

	/**
	 * Focus moving to null or to a non-JComponent leaves the current delegate in place.
	 */
	private void changeDelegate(final PropertyChangeEvent evt) {
		if (evt.getNewValue() instanceof JComponent) {
			// Resolve which action, if any should be the delegate.
			final JComponent focusComponent = (JComponent) evt.getNewValue();
			// This action's "Name" value is used as the action map key.
			final Action action = findComponentWithAction(focusComponent, getValue("Name"));
			// Focus outside every parent component also keeps the old delegate. Focus inside one
			// replaces it, even with null when nothing matched.
			if (isDescendingFrom(focusComponent)) {
				changeDelegate(focusComponent, action);
			}
		}
	}

    public ActionPerformerDelegator(final ActionInfo actionInfo, final Component[] parentComponents) {
        super(actionInfo);
        this.parentComponents = parentComponents;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusOwnerListener);
    }

	/**
	 * True if the component lies inside any of parentComponents.
	 */
	private boolean isDescendingFrom(final Component childComponent) {
		for (Component parentComponent : parentComponents)
			if( SwingUtilities.isDescendingFrom(childComponent, parentComponent ) )
				return true;

		return false;
	}

    /**
     * Searches the component and then its descendants, depth first, for an action with the given id.
     *
     * @param component must not be null
     * @return null if no component with the specified actionId was found.
     */
    private Action findComponentWithAction(final Component component, final Object actionId) {

        Action action = null;
        // A hidden or disabled component is skipped together with its whole subtree.
        if (component.isVisible() && component.isEnabled()) {
            if (component instanceof JComponent) {
                final JComponent jComponent = (JComponent) component;
                if (jComponent.isVisible() && jComponent.isEnabled()) {
                    // Walk the action map of this component.
                    action = jComponent.getActionMap().get(actionId);
                    if (action != null) { return action; }
                }
            }
            if (component instanceof Container) {
                final Container container = (Container) component;
                for (Component child : container.getComponents()) {
                    // The first depth-first match wins, so a component's own action takes
                    // precedence over its children's.
                    action = findComponentWithAction(child, actionId);
                    if (action != null) { return action; }
                }
            }
        }
        return action;
    }

	/**
	 * Listeners added to this action are kept here rather than in AbstractAction's list. They see
	 * only what this class fires: forwarded delegate changes and the enabled change from
	 * changeDelegate.
	 */
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Forward on any changes in the delegate to any listeners.
     */
    private PropertyChangeListener delegateListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
			// Same name and values as the delegate's event, but the source becomes this action.
			changeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    };

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

    private void changeDelegate(final JComponent comp, final Action action) {

        // Detach current delegate if there is one.
        if (delegate != null) {
            // Detaching first stops the old delegate's changes from reaching listeners after the
            // switch.
            delegate.removePropertyChangeListener(delegateListener);
        }

        // Now attach new delegate
        this.delegateSource = comp;
        this.delegate = action;
        boolean delgateEnabled = false;
        if (delegate != null) {
            delegate.addPropertyChangeListener(delegateListener);
            delgateEnabled = delegate.isEnabled();
        }

		// The old value is the negation because PropertyChangeSupport drops events whose old and
		// new values are equal. Listeners are therefore always told to re-read isEnabled, even
		// when it did not change.
		changeSupport.firePropertyChange("enabled", !delgateEnabled, delgateEnabled);
    }

    /**
     * @return false if there is no delegate, or the delegate says it is not enabled. Otherwise return what the delegate
     * has to say.
     */
    @Override
    public boolean isEnabled() {
        return delegate != null && delegate.isEnabled();
    }

    /**
     * Forwards the new enabled state to the delegate, if there is one.
     */
    @Override
    public void setEnabled(boolean newValue) {
        if (delegate != null) {
            delegate.setEnabled(newValue);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        /*
         * Forward the call with the delegate's component as the source.
         */
        if (delegate != null) {
            // The source is the focused component, which may be an ancestor of the component whose
            // action map held the delegate.
            delegate.actionPerformed(new ActionEvent(this.delegateSource, event.getID(), event.getActionCommand(), event.getWhen(), event.getModifiers()));
        }
    }
}
