package com.melsato.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * This action performer forwards the event to the action of the component given as the new value of a watched property.
 *  The enabled state and property changes are delegated to that action.
 */
public class ActionPerformerPropertyDelegator extends ActionPerformer {

    Action delegate = null;
    JComponent delegateSource = null;
    Component[] parentComponents;

	/**
	 * Null values are ignored, so clearing the property keeps the current delegate. A non-null
	 * value that is not a JComponent is ignored too.
	 */
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			Object nv = evt.getNewValue();
			if( nv == null )
				return;
			if (nv instanceof JComponent) {
				// Resolve which action, if any should be the delegate.
				final JComponent jComp = (JComponent) nv;
				final Action action = findComponentWithAction(jComp, getValue("Name"));

				// There is no containment check here, unlike the focus-based delegator. Any
				// JComponent value replaces the delegate, even when no action was found.
				changeDelegate(jComp, action);
			}
		}
	};

    /**
     * Watches propertyName on each parent and on every descendant that holds that client property
     * at construction time. Components given the property later are not watched.
     */
    public ActionPerformerPropertyDelegator(final ActionInfo actionInfo, final Component[] parentComponents, String propertyName) {
        super(actionInfo);
        this.parentComponents = parentComponents;
        for (int i = 0; i < this.parentComponents.length; i++ ) {
        	// Client property changes fire under the property's name, so this listener also
        	// catches putClientProperty on the parents.
        	this.parentComponents[i].addPropertyChangeListener(propertyName, propertyListener);
        	addListenerToComponentsWithProperty(parentComponents[i], propertyName);
        }
    }

    private void addListenerToComponentsWithProperty( final Component component, final String property)
    {
        if (component instanceof JComponent) {
            final JComponent jComponent = (JComponent) component;
            Object v = jComponent.getClientProperty(property);
            if( v != null )
            	jComponent.addPropertyChangeListener(property, propertyListener);
        }
        // Children are searched whether or not this component held the property.
        if (component instanceof Container) {
            final Container container = (Container) component;
            for (Component childComponent : container.getComponents())
            	addListenerToComponentsWithProperty(childComponent, property);
        }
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
                for (Component childComponent : container.getComponents()) {
                    // The first depth-first match wins, so a component's own action takes
                    // precedence over its children's.
                    action = findComponentWithAction(childComponent, actionId);
                    if (action != null) { return action; }
                }
            }
        }
        return action;
    }

	/**
	 * Listeners added to this action are kept here rather than in AbstractAction's list. They see
	 * only forwarded delegate changes and the enabled change from changeDelegate.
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
		// new values are equal, so this event always fires.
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
            // The source is the component that was the property's value, which may be an ancestor
            // of the component holding the delegate.
            delegate.actionPerformed(new ActionEvent(this.delegateSource, event.getID(), event.getActionCommand(), event.getWhen(), event.getModifiers()));
        }
    }
}
