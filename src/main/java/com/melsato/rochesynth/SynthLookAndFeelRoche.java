package com.melsato.rochesynth;

import java.io.InputStream;

import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The application's look and feel: Swing's Synth, styled by synth.xml, whose styles are bound to
 * the "style:..." component names.
 */
public final class SynthLookAndFeelRoche {

	private static final Log LOG = LogFactory.getLog(SynthLookAndFeelRoche.class);

	private SynthLookAndFeelRoche() {
	}

	/**
	 * Installs the look and feel; on failure the current one stays and the error is logged.
	 */
	public static void init() {
		final SynthLookAndFeel lookAndFeel = new SynthLookAndFeel();
		try {
			final InputStream style = SynthLookAndFeelRoche.class.getResourceAsStream("synth.xml");
			try {
				lookAndFeel.load(style, SynthLookAndFeelRoche.class);
			} finally {
				style.close();
			}
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			LOG.error("Could not install the look and feel", e);
		}
	}
}
