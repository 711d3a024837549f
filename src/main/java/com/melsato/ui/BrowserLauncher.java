package com.melsato.ui;

import java.io.IOException;

/**
 * Opens a URL in the platform's browser by running the platform's opener command, for where the
 * Desktop API cannot.
 */
public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	public static void openURL(String url) throws IOException {
		final String os = System.getProperty("os.name").toLowerCase();
		final String[] command;
		if (os.startsWith("windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (os.startsWith("mac")) {
			command = new String[] { "open", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		Runtime.getRuntime().exec(command);
	}
}
