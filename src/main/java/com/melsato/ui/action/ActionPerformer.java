package com.melsato.ui.action;

import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public abstract class ActionPerformer extends AbstractAction {

	private final ActionInfo actionMetaInformation;

	protected ActionPerformer(ActionInfo actionInfo) {
		super();
		actionMetaInformation = actionInfo;
		// apply the action info properties to this action
		Map<String, Object> m = actionInfo.getProperties();
		UIUtilities.applyProperties(this, m);
	}

	public ActionInfo getActionInfo() {
		return actionMetaInformation;
	}

	// acts on current component
	abstract public void actionPerformed(ActionEvent e);

	// TODO change signature to remove JComponent
	public static void accelerator(JComponent component, Action action) {

		// WHEN_IN_FOCUSED_WINDOW fires the keystroke while anything in the window has focus. The
		// command key links both maps, so actions sharing one overwrite each other here.
		final KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		final InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, action.getValue(Action.ACTION_COMMAND_KEY));

		component.getActionMap().put(action.getValue(Action.ACTION_COMMAND_KEY), action);
	}

	/**
	 * Convenience method for getting the associated frame of the component that generated the event.
	 * 
	 */
	public static JFrame getFrame(ActionEvent e) {
		// Throws ClassCastException if the source is not a Component or its frame is not a JFrame.
		return (JFrame) UIUtilities.getFrameForComponent((Component) e.getSource());
	}

}
