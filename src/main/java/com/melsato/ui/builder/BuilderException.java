package com.melsato.ui.builder;

import com.melsato.BaseException;

/**
 * Thrown when a builder cannot build its component.
 */
public class BuilderException extends BaseException {

	public BuilderException(String message) {
		super(message);
	}

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}
}
