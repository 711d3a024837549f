/*
 * Message text paired with a severity of Info, Warning or Error.
 */
package com.melsato.ui.table;

public interface StatusMessageInterface {
	public enum Level {
		Info, Warning, Error
	}

	Level getLevel();

	void setLevel(Level level);

	String getMessage();
}
