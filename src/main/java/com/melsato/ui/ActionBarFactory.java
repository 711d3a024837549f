/*
 * Builds a JGoodies button bar from an ordered array of actions. Each action becomes a JButton,
 * and the bar type decides which positions fill which slot of the ButtonBarFactory layout and
 * which button becomes the root pane default. The returned array holds the finished bar at index 0
 * and the buttons from index 1 in action order, so callers can reach single buttons afterward.
 */
package com.melsato.ui;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRootPane;

public class ActionBarFactory {
	public enum BarType {
		OkCancel, Close, BackNextFinishCancel, BackNextFinishCancelHelp, OtherBackNextFinishCancelHelp, OkCancelHelp, CloseHelp, Cancel
	};
	
	public static Component[] create(BarType type, Action[] actions, JRootPane rootPane){
		// Slot 0 is reserved for the bar: with three actions the array has length four and the
		// buttons land at 1, 2 and 3, because of the pre-increment below.
		Component[] created = new Component[actions.length + 1];
	
		int i = 0;
		for (Action action : actions) {
			created[++i] = getButton(action);
		}	
		
		// Each case reads fixed positions, so the actions array needs at least as many entries as
		// the type uses, for example two for OkCancel and six for OtherBackNextFinishCancelHelp.
		// Only the two OK bars accept a null rootPane; the other cases call it directly.
		switch (type) {
		case OkCancel:  {
			JButton btnOk = (JButton)created[1];			
			if (rootPane != null) {		
				btnOk.setDefaultCapable(true);
				rootPane.setDefaultButton(btnOk);
			}
			created[0] = ButtonBarFactory.buildOKCancelBar((JButton)created[1], (JButton)created[2]);
			break;
		}	
		case OkCancelHelp: {
			JButton btnOk = (JButton)created[1];			
			if (rootPane != null) {		
				btnOk.setDefaultCapable(true);
				rootPane.setDefaultButton(btnOk);
			}
			created[0] = ButtonBarFactory.buildOKCancelHelpBar((JButton)created[1], (JButton)created[2], (JButton)created[3]);
			break;
		}
		case Close: {
			JButton btnClose = (JButton)created[1];
			btnClose.setDefaultCapable(true);
			rootPane.setDefaultButton(btnClose);
			created[0] = ButtonBarFactory.buildCloseBar((JButton)created[1]);
			break;
		}
		case CloseHelp: {
			JButton btnClose = (JButton)created[1];
			btnClose.setDefaultCapable(true);
			rootPane.setDefaultButton(btnClose);
			created[0] = ButtonBarFactory.buildCloseHelpBar((JButton)created[1], (JButton)created[2]);
			break;
		}		
		// Back, Next and Finish sit at positions 1 to 3 and Cancel at 4. Next becomes the root
		// pane default, while Finish is only marked default-capable.
		case BackNextFinishCancel: {			
			JButton btnNext = (JButton)created[2];
			rootPane.setDefaultButton(btnNext);
			btnNext.setDefaultCapable(true);			
			JButton btnFinish = (JButton)created[3];
			btnFinish.setDefaultCapable(true);			
			created[0] = ButtonBarFactory.buildWizardBar(new JButton[]{}, (JButton)created[1], (JButton)created[2], (JButton)created[3], new JButton[]{(JButton)created[4]} );
			break;		
		}
		case BackNextFinishCancelHelp: {			
			JButton btnNext = (JButton)created[2];
			rootPane.setDefaultButton(btnNext);
			btnNext.setDefaultCapable(true);			
			JButton btnFinish = (JButton)created[3];
			btnFinish.setDefaultCapable(true);			
			created[0] = ButtonBarFactory.buildWizardBar(new JButton[]{}, (JButton)created[1], (JButton)created[2], (JButton)created[3], new JButton[]{(JButton)created[4], (JButton)created[5]} );
			break;		
		}
		// The extra leading action at position 1 goes into the wizard bar's leftmost group. This
		// shifts Back, Next and Finish to 2, 3 and 4, and Cancel and Help to 5 and 6.
		case OtherBackNextFinishCancelHelp: {			
			JButton btnNext = (JButton)created[3];
			rootPane.setDefaultButton(btnNext);
			btnNext.setDefaultCapable(true);			
			JButton btnFinish = (JButton)created[4];
			btnFinish.setDefaultCapable(true);			
			created[0] = ButtonBarFactory.buildWizardBar(new JButton[]{(JButton)created[1]}, (JButton)created[2], (JButton)created[3], (JButton)created[4], new JButton[]{(JButton)created[5], (JButton)created[6]} );
			break;		
		}
		case Cancel: {
			JButton btnClose = (JButton)created[1];
			btnClose.setDefaultCapable(true);
			rootPane.setDefaultButton(btnClose);
			created[0] = ButtonBarFactory.buildCloseBar((JButton)created[1]);
			// The label is set after the JButton constructor applied the action's own name, so the
			// visible text reads Cancel.
			btnClose.setText("Cancel");
			break;
		}	
		default: {
			created[0] = new JLabel("unknown button bar");
			break;
		}	
		}
		return created;
	}
	
	private static JButton getButton(Action action) {
		return new JButton(action);
	}
}
