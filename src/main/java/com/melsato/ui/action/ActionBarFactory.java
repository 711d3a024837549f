package com.melsato.ui.action;

import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.CC;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ActionBarFactory {

	public static enum BarType {
		OkCancel, Close, BackNextFinishCancel, BackNextFinishCancelHelp, OtherBackNextFinishCancelHelp, OkCancelHelp, CloseHelp, Cancel
	}

	/**
	 * Returns the assembled bar at index 0 and the buttons at 1..n, in the order of actions. For
	 * example, three actions give an array of length 4. The BarType fixes how many actions are
	 * needed, and too few throws ArrayIndexOutOfBoundsException.
	 */
	public static Component[] create(BarType bt, Action[] actions, JRootPane root) {
		Component[] bar = new Component[actions.length + 1];

		int i = 0;
		for (Action a : actions) {
			Component b = getButton(a);
			// Each action needs a NAME, or toString throws NullPointerException.
			b.setName(a.getValue(Action.NAME).toString());
			// Pre-increment leaves index 0 free for the bar panel.
			bar[++i] = b;
		}

		switch (bt) {
		// Only OkCancel and OkCancelHelp accept a null root; every other case calls
		// setDefaultButton on it directly.
		case Cancel:
			JButton okb0 = (JButton) bar[1];
			okb0.setDefaultCapable(true);

			root.setDefaultButton(okb0);

			// The single action is laid out as a close bar, then relabelled, so its text is
			// "Cancel" whatever its NAME was.
			bar[0] = ButtonBarFactory.buildCloseBar((JButton) bar[1]);
			((JButton) bar[1]).setText("Cancel");

			break;
		case Close:
			JButton okb1 = (JButton) bar[1];
			okb1.setDefaultCapable(true);

			root.setDefaultButton(okb1);

			bar[0] = ButtonBarFactory.buildCloseBar((JButton) bar[1]);
			break;
		// Actions are back, next, finish, then cancel. Next is the default button, and finish
		// shares its cell.
		case BackNextFinishCancel:
			JButton fb1 = (JButton) bar[2];
			root.setDefaultButton(fb1);
			fb1.setDefaultCapable(true);
			JButton fb2 = (JButton) bar[3];
			fb2.setDefaultCapable(true);

			bar[0] = ButtonBarFactoryWorkaround.buildWizardBar(null, (JButton) bar[1], (JButton) bar[2], (JButton) bar[3], new JButton[] { (JButton) bar[4] });
			break;
		case BackNextFinishCancelHelp:
			fb1 = (JButton) bar[2];
			root.setDefaultButton(fb1);
			fb1.setDefaultCapable(true);
			fb2 = (JButton) bar[3];
			fb2.setDefaultCapable(true);

			bar[0] = ButtonBarFactoryWorkaround.buildWizardBar(null, (JButton) bar[1], (JButton) bar[2], (JButton) bar[3], new JButton[] { (JButton) bar[4], (JButton) bar[5] });
			break;
		// The first action goes to the left; then come back, next, finish and two right-aligned
		// buttons.
		case OtherBackNextFinishCancelHelp:
			fb1 = (JButton) bar[3];
			root.setDefaultButton(fb1);
			fb1.setDefaultCapable(true);
			fb2 = (JButton) bar[4];
			fb2.setDefaultCapable(true);

			bar[0] = ButtonBarFactoryWorkaround.buildWizardBar(new JButton[] { (JButton) bar[1] }, (JButton) bar[2], (JButton) bar[3], (JButton) bar[4], new JButton[] { (JButton) bar[5], (JButton) bar[6] });
			break;
		case OkCancel:
			JButton okb = (JButton) bar[1];
			if (root != null) {
				okb.setDefaultCapable(true);
				root.setDefaultButton(okb);
			}
			bar[0] = ButtonBarFactory.buildOKCancelBar((JButton) bar[1], (JButton) bar[2]);
			break;
		case CloseHelp:
			okb = (JButton) bar[1];
			okb.setDefaultCapable(true);
			root.setDefaultButton(okb);
			bar[0] = ButtonBarFactory.buildCloseHelpBar((JButton) bar[1], (JButton) bar[2]);
			break;
		case OkCancelHelp:
			JButton bs = (JButton) bar[1];
			if (root != null) {
				bs.setDefaultCapable(true);
				root.setDefaultButton(bs);
			}
			bar[0] = ButtonBarFactory.buildOKCancelHelpBar((JButton) bar[1], (JButton) bar[2], (JButton) bar[3]);
			break;
		// Every current BarType has a case, so this is reached only by a constant added without
		// one.
		default:
			bar[0] = new JLabel("unknown button bar");
		}

		return bar;
	}

	private static JButton getButton(Action action) {
		return new JButton(action);
	}

	/**
	 * Solves the problem of adding the overlaid finish button in the middle of the wizard button bar, so it works as intended.
	 * 
	 */
	private static class ButtonBarFactoryWorkaround {

		/**
		 * Builds and returns a panel with a {@code ButtonBarBuilder2} that arranges the specified buttons. {@code finish} is overlaid with the {@code next} button.
		 * 
		 * @param left
		 *            left aligned buttons separated by a related gap, may be null
		 * @param back
		 *            the back button, a mandatory button, part of a fixed set of buttons
		 * @param next
		 *            the next button, a mandatory button, part of a fixed set of buttons
		 * @param finish
		 *            the finish button, overlaid with next, may be null
		 * @param right
		 *            right aligned buttons separated by a related gap, may be null
		 * @return the panel holding the buttons
		 */
		public static JPanel buildWizardBar(JButton[] left, JButton back, JButton next, JButton finish, JButton[] right) {
			// The subclass exposes getColumn so finish can be placed over next.
			MyButtonBarBuilder2 builder = new MyButtonBarBuilder2();

			// Left buttons
			if (left != null) {
				builder.addButton(left);
				builder.addRelatedGap();
			}

			// Glue Component
			builder.addGlue();

			// Back Button
			builder.addButton(back);

			// Next Button
			builder.addButton(next);

			// As the column has been incremented by the next button, an overlaid button has to select the last column instead of the current one
			if (finish != null) {
				builder.getPanel().add(finish, CC.xy(builder.getCurrentColumn() - 1, 1));
			}

			// Right buttons
			if (right != null) {
				builder.addRelatedGap();
				builder.addButton(right);
			}

			return builder.getPanel();
		}

		/**
		 * Needed to access the protected final method getColumn.
		 * 
		 */
		private static class MyButtonBarBuilder2 extends ButtonBarBuilder2 {

			public int getCurrentColumn() {
				return getColumn();
			}
		}
	}
}
