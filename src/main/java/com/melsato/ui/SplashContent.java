/*
 * Builds splash-screen content: an icon label with two header lines painted over the icon and,
 * when given, a progress component in a second GridBagLayout row. Both rows share the vertical
 * weight. createProgressLabel supplies a bold, padded, black-on-white label for that second row.
 */
package com.melsato.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashContent extends JPanel {
	public SplashContent(final String[] header, final Icon icon,
			final Component progressComponent) {
		init(header, icon, progressComponent);
	}

	private void init(final String[] header, final Icon icon,
			final Component progressComponent) {
		setLayout(new GridBagLayout());
		JLabel iconRenderer = new JLabel(icon) {
			@Override
			public void paintComponent(final Graphics g) {
				super.paintComponent(g);
				g.setFont(getFont());
				// Draws header[0] and header[1] at x=12 with baselines 24 and 48 over the icon, in
				// the label's bold font; header must hold at least two elements.
				int y = 24;
				g.drawString(header[0], 12, y);
				y += 24;
				g.drawString(header[1], 12, y);
			}
		};
		setBold(iconRenderer);
		add(iconRenderer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		if (progressComponent != null) {
			add(progressComponent, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	private static void setBold(final Component component) {
		// Keeps the current point size and changes only the style.
		component.setFont(component.getFont().deriveFont(Font.BOLD,
				component.getFont().getSize()));
	}

	public static JLabel createProgressLabel() {
		JLabel label = new JLabel();
		setBold(label);
		label.setForeground(Color.BLACK);
		label.setBackground(Color.WHITE);
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		return label;
	}
}
