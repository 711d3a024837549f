/*
 * Shows JOptionPane dialogs whose body is an HTML JEditorPane built from a description plus
 * message lines, rendered as a bulleted list or as table rows depending on bulletedList. Each
 * public show method builds the body through getMessageArea. That method wraps the editor in a
 * borderless, transparent scroll pane no larger than maximumSize. The header string and that
 * scroll pane are then passed as a two-element message array, so the header sits above the body.
 * Both setters affect only show calls made after them.
 */
package com.melsato.ui;

import com.melsato.rochesynth.SynthLookAndFeelRoche;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Simple dialog box, presents multiple messages in formatted display.
 * <p>
 * NOTE: only basic layout formatting is construct able. Use HTML for more customized text.
 * 
 */
public class MultiMessageDialog {

	/**
	 * Per-line estimate used only for the initial StringBuilder capacity; the buffer still grows
	 * if lines are longer.
	 */
	private static final int MESSAGE_SIZE = 256;
	private static final Dimension MAX_SIZE_DEFAULT = new Dimension(450, 300);

	private Dimension maximumSize = MAX_SIZE_DEFAULT;
	private boolean bulletedList = true;

	/**
	 * The int argument reaches JOptionPane's four-argument showConfirmDialog as its option type,
	 * so callers pass values such as YES_NO_CANCEL_OPTION, as main does. The result is the chosen
	 * option index, or CLOSED_OPTION when the dialog is closed without a choice.
	 */
	public int showConfirmDialog(final Component parentComponent,
			final String messageHeader, final String messageDescription,
			final String[] messages, final String title, final int messageType) {

		final Component c = getMessageArea(messageDescription, messages);
		final Object[] optionPaneMessage = { messageHeader, c };

		return JOptionPane
				.showConfirmDialog(parentComponent, optionPaneMessage, title,
						messageType);
	}

	public void showMessageDialog(final Component parentComponent,
			final String messageHeader, final String messageDescription,
			final String[] messages, final String title, final int messageType) {

		final Component c = getMessageArea(messageDescription, messages);
		final Object[] optionPaneMessage = { messageHeader, c };

		JOptionPane.showMessageDialog(parentComponent, optionPaneMessage,
				title, messageType);
	}

	/**
	 * Unlike the other two methods, this one builds the dialog from a JOptionPane itself so the
	 * dialog can be made resizable. The dialog from createDialog is modal, so setVisible blocks
	 * until it closes and dispose then releases it.
	 */
	public void showMessageDialog(final Component parentComponent,
			final String messageHeader, final String htmlMessage,
			final String title, final int messageType) {

		final Component c = getMessageArea(htmlMessage);
		final Object[] optionPaneMessage = { messageHeader, c };

		JOptionPane pane = new JOptionPane(optionPaneMessage, messageType);

		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Writes the description, a line break, then each message as an HTML list item. Lines are
	 * inserted verbatim, so markup inside them is rendered. A null description or messages array
	 * fails in createMessageBuffer.
	 */
	private static String getBulletedMessage(
			final String messageDescription,
			final String[] messages) {

		StringBuilder message = createMessageBuffer(messageDescription, messages);

		message.append(messageDescription).append("<br>");
		message.append("<ul>");

		for (final String messageLine : messages) {
			message.append("<li>").append(messageLine).append("</li>");
		}

		message.append("</ul>");

		return message.toString();
	}

	/**
	 * Capacity example: five messages and a 21-character description give 5 * 256 + 21 = 1301
	 * characters.
	 */
	private static StringBuilder createMessageBuffer(
			final String messageDescription,
			final String[] messages) {
		return new StringBuilder(messages.length * MESSAGE_SIZE
				+ messageDescription.length());
	}

	/**
	 * Same layout as the bulleted form, but each line becomes a table row whose first cell is
	 * empty and whose second cell holds the text.
	 */
	private static String getTabledMessage(final String messageDescription,
			final String[] messages) {
		StringBuilder message = createMessageBuffer(messageDescription, messages);

		message.append(messageDescription).append("<br>");
		message.append("<table>");

		for (final String messageLine : messages) {
			message.append("<tr><td></td><td>").append(messageLine)
					.append("</td></tr>");
		}

		message.append("</table>");

		return message.toString();
	}

	/**
	 * bulletedList is read at call time, so setBulletedList affects only later show calls.
	 */
	private Component getMessageArea(final String messageDescription,
			final String[] messages) {

		final String message = bulletedList ?
						getBulletedMessage(messageDescription, messages)
					:	getTabledMessage(messageDescription, messages);

		return getMessageArea(message);
	}

	/**
	 * Creates area of size close to size of message,
	 * constrained up to and not exceeding maximum size.
	 * <p>
	 * Scroll bar added to accommodate oversized message in constrained area,
	 * if needed.
	 * 
	 * @param htmlMessage - html message.
	 * @return - component for display of message.
	 */
	private Component getMessageArea(final String htmlMessage) {

		final JEditorPane textControl = new JEditorPane("text/html", htmlMessage) {
			@Override
			public void paintComponent(final Graphics g) {
				final Graphics2D g2d = UIUtilities.to2D(g);

				// turn on anti-aliasing
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									 RenderingHints.VALUE_ANTIALIAS_ON);

				super.paintComponent(g);
			}
		};

		textControl.setEditable(false);
		textControl.setBorder(BorderFactory.createEmptyBorder());
		textControl.setOpaque(false);

		final JScrollPane scroller = new JScrollPane(textControl);

		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.getViewport().setOpaque(false);
		scroller.setOpaque(false);

		final Dimension preferredSize = textControl.getPreferredSize();

		// Sizing example: a preferred size of 900x120 with the default 450x300 limit gives height
		// round(120 * 900 / 450) = 240 and width 450. The height stays because 240 fits; anything
		// still taller is cut to the limit and the scroll pane takes the rest.
		if (preferredSize.width > maximumSize.width) {
			preferredSize.height = (int) Math.round((preferredSize.height
					* (1. * preferredSize.width) / maximumSize.width));
			preferredSize.width = maximumSize.width;
		}

		// if message height still greater than
		// constrain, set to constraining value.
		if (preferredSize.height > maximumSize.height) {
			preferredSize.height = maximumSize.height;
		}

		scroller.setPreferredSize(preferredSize);
		// Places the caret at the start so the scroll pane opens on the beginning of the message
		// rather than wherever the caret lands.
		textControl.setCaretPosition(0);
		return scroller;
	}

	public void setMaximumSize(final Dimension maximumSize) {
		this.maximumSize = maximumSize;
	}

	public void setBulletedList(final boolean bulletedList) {
		this.bulletedList = bulletedList;
	}

	/**
	 * Demonstration: a narrow 200-pixel limit forces the long bulleted lines to wrap and scroll in
	 * a confirm dialog, then a table-form warning shows two short lines.
	 */
	public static void main(final String args[]) {
		SynthLookAndFeelRoche.init();

		MultiMessageDialog dialog = new MultiMessageDialog();
		String[] messages = new String[] {
				"Some line.",
				"Another line.",
				"Line that goes on and on and on and on and on and on and on and on and on and on, stop.",
				"Line that goes on and on and on and on and on and on and on and on and on and on, stop.",
				"Line that goes on and on and on and on and on and on and on and on and on and on, stop." };

		dialog.setMaximumSize(new Dimension(200, 300));
		dialog.showConfirmDialog(null,
				"The header message.",
				"Description of lines.",
				messages,
				"Dialog Title",
				JOptionPane.YES_NO_CANCEL_OPTION);

		messages = new String[] { "Short one.", "Short two." };
		dialog.setBulletedList(false);
		dialog.showMessageDialog(null,
				"The header message.",
				"Description of lines.",
				messages,
				"Dialog Title",
				JOptionPane.WARNING_MESSAGE);
	}


}
