/*
 * Holds fixed message text with a severity that starts at Info and can be changed; toString gives
 * level, colon, text, e.g. Error:Disk full.
 */
package com.melsato.ui.table;

public class StatusMessage implements StatusMessageInterface {
	private final String message;
	private Level level;

	public StatusMessage(String message) {
		this.message = message;
		level = Level.Info;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public void setLevel(Level level) {
		this.level = level;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return level + ":" + message;
	}
}
