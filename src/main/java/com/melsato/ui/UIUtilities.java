package com.melsato.ui;

import com.melsato.StringUtilities;
import com.melsato.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Static helpers shared by the Swing components: painting, window placement, HTML text and action
 * properties.
 */
public final class UIUtilities {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private UIUtilities() {
	}

	public static Graphics2D to2D(final Graphics g) {
		return (Graphics2D) g;
	}

	/**
	 * True when both width and height are positive, so the area is not empty or a 1D line.
	 */
	public static boolean is2D(final Dimension size) {
		return size != null && size.width > 0 && size.height > 0;
	}

	/**
	 * Turns a label into a prompt by ending it with a colon, e.g. "Status" gives "Status:".
	 */
	public static String toPrompt(final String label) {
		return label.endsWith(":") ? label : label + ':';
	}

	/**
	 * Wraps text that may already hold markup in html tags; nothing is escaped.
	 */
	public static String toHTML(final String text) {
		return "<html>" + text + "</html>";
	}

	public static String toMultilineHTML(final String text, final int lineLength) {
		return toHTML(wrapString(text, lineLength, "<br>"));
	}

	/**
	 * Breaks the text every width characters, putting lineBreak between the pieces.
	 */
	public static String wrapString(final String text, final int width, final String lineBreak) {
		final StringWriter writer = new StringWriter();
		try {
			StringUtilities.writeWrappedString(writer, text, width);
		} catch (IOException e) {
			throw new IllegalStateException(e); // a StringWriter does not throw
		}
		// writeWrappedString ends the text with a line separator, which is dropped.
		final String wrapped = writer.toString();
		return wrapped.substring(0, wrapped.length() - LINE_SEPARATOR.length()).replace(LINE_SEPARATOR, lineBreak);
	}

	/**
	 * Runs at once when already on the event thread, else later on it.
	 */
	public static void invokeLater(final Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	public static Frame getFrameForComponent(final Component component) {
		return JOptionPane.getFrameForComponent(component);
	}

	/**
	 * Centers the component over its owner, or on the screen when there is no visible owner.
	 */
	public static void centerComponent(final Component component, final Component owner) {
		if (owner != null && owner.isShowing()) {
			final Rectangle bounds = owner.getBounds();
			component.setLocation(bounds.x + (bounds.width - component.getWidth()) / 2,
					bounds.y + (bounds.height - component.getHeight()) / 2);
			pinRectangleToScreen(component, component.getBounds());
		} else {
			centerOnScreen(component);
		}
	}

	public static void centerWindowOnScreen(final Window window) {
		centerOnScreen(window);
	}

	/**
	 * Sizes the component to the given fraction (0 to 1) of the usable screen and centers it.
	 */
	public static void centerRectangleOnScreen(final Component component, final double percent) {
		final Rectangle screen = getScreenBounds();
		component.setSize((int) (screen.width * percent), (int) (screen.height * percent));
		centerOnScreen(component);
	}

	/**
	 * Moves the rectangle, in place, so that it lies on the usable screen, shrinking it where it is
	 * larger, then gives the component those bounds.
	 */
	public static void pinRectangleToScreen(final Component component, final Rectangle bounds) {
		final Rectangle screen = getScreenBounds();
		bounds.width = Math.min(bounds.width, screen.width);
		bounds.height = Math.min(bounds.height, screen.height);
		bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
		bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
		component.setBounds(bounds);
	}

	public static Dimension getScreenWithInsetBounds() {
		return getScreenBounds().getSize();
	}

	public static JScrollPane findScrollPane(final Component component) {
		return (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, component);
	}

	public static String createTooltip(final Object[] labels, final Object[] values, final String postHtml) {
		return createTooltip(labels, values, postHtml, null, "", "");
	}

	/**
	 * An HTML table of label and value rows, followed by postHtml.
	 *
	 * @param width           table width, or null for none
	 * @param labelAttributes extra attributes of each label cell
	 * @param valueAttributes extra attributes of each value cell
	 */
	public static String createTooltip(final Object[] labels, final Object[] values, final String postHtml,
			final String width, final String labelAttributes, final String valueAttributes) {
		final StringBuilder builder = new StringBuilder("<table border=0");
		if (width != null) {
			builder.append(" width=").append(width);
		}
		builder.append('>');
		for (int i = 0; i < labels.length; i++) {
			builder.append("<tr><th align=left valign=top ").append(labelAttributes).append('>')
					.append(toPrompt(String.valueOf(labels[i])))
					.append("</th><td ").append(valueAttributes).append('>')
					.append(i < values.length ? values[i] : "").append("</td></tr>");
		}
		builder.append("</table>");
		if (postHtml != null) {
			builder.append(postHtml);
		}
		return toHTML(builder.toString());
	}

	/**
	 * The properties of an action under the Action keys; isDefault is read by no one and not stored.
	 */
	public static Map<String, Object> fillActionProperties(final String name, final String shortDesc,
			final String longDesc, final Icon icon, final String commandKey, final KeyStroke accelerator,
			final int mnemonic, final boolean isDefault) {
		final Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(Action.NAME, name);
		properties.put(Action.SHORT_DESCRIPTION, shortDesc);
		properties.put(Action.LONG_DESCRIPTION, longDesc);
		properties.put(Action.SMALL_ICON, icon);
		properties.put(Action.ACTION_COMMAND_KEY, commandKey);
		properties.put(Action.ACCELERATOR_KEY, accelerator);
		properties.put(Action.MNEMONIC_KEY, mnemonic);
		return properties;
	}

	public static void applyProperties(final Action action, final Map<String, Object> properties) {
		Utilities.setActionProperties(action, properties);
	}

	private static void centerOnScreen(final Component component) {
		final Rectangle screen = getScreenBounds();
		component.setLocation(screen.x + (screen.width - component.getWidth()) / 2,
				screen.y + (screen.height - component.getHeight()) / 2);
	}

	private static Rectangle getScreenBounds() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
}
