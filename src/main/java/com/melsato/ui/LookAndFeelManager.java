package com.melsato.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * com.melsato.ui.LookAndFeelManager: Class for facilitating the initialization of the UI.
 *
 */
public class LookAndFeelManager
{
	private static Log LOG = LogFactory.getLog(LookAndFeelManager.class);

	public static void init()
	{
	}

	public static void initPlasticXPLookAndFeel()
	{
	}

	public static void adjustToolbar(JToolBar toolbar)
	{
	}

	/**
	 * Adjusts the tabbed pane colors and font.
	 */
	public static void adjustTabbedPane()
	{
		// Derive a slightly darker color from the selected tab color
		Color originalColor = UIManager.getColor("TabbedPane.selected");
		int differenceInLuminance = 30;
		// Each channel drops by 30, so every channel of TabbedPane.selected must be at least 30 or
		// Color throws; 238,238,238 becomes 208,208,208.
		Color newColor = new Color(originalColor.getRed() - differenceInLuminance, originalColor.getGreen() - differenceInLuminance, originalColor.getBlue() - differenceInLuminance);
		UIManager.put("TabbedPane.selectLight", newColor);

		Font tabFont = UIManager.getFont("TabbedPane.font");
		// Changes only the size to 9 points, keeping the family and style.
		tabFont = tabFont.deriveFont((float) 9);
		UIManager.put("TabbedPane.font", tabFont);
	}

	/**
	 * Dumps the current UI settings, useful for tweaking the L&F from the default.
	 */
	public static void debug()
	{
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		for (Enumeration<Object> keys = defaults.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			Object value = defaults.get(key);
			// Logged at trace level, so nothing shows unless trace logging is on.
			LOG.trace(key + ":\t" + value);
		}
	}
}
