package com.melsato.ui;

/**
 * The size of the gray shadow drawn below and right of an image.
 */
public class DropShadow {

	private static final int DEFAULT_SHADOW_SIZE = 4;

	public int getShadowSize() {
		return DEFAULT_SHADOW_SIZE;
	}
}
