package com.melsato.ui;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class ActionPerformer extends AbstractAction {

    private final ActionInfo actionMetaInformation;

    protected ActionPerformer(final ActionInfo actionInfo) {
        this.actionMetaInformation = actionInfo;
		// This runs inside the super constructor call, before any subclass field initialisers have
		// run.
		final Map<String, Object> actionProperties = actionInfo.getProperties(); 
		UIUtilities.applyProperties(this, actionProperties);
    }

    public ActionInfo getActionInfo() {
        return this.actionMetaInformation;
    }

    /**
     * Provide the actual implementation of the action.
     */
    @Override
    public abstract void actionPerformed(ActionEvent event);

    /**
     * Binds the action's accelerator key on the component so that it triggers the action while the component is in
     * the focused window.
     */
	public static void accelerator(final JComponent component, final Action action) {
		// The action needs both an accelerator and a command key. The command key links the input
		// map entry to the action map entry.
		final KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action.getValue(Action.ACTION_COMMAND_KEY));
		component.getActionMap().put(action.getValue(Action.ACTION_COMMAND_KEY), action);
	}

}
