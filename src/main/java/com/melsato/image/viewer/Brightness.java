/*
 * Contract for setting and reading a brightness level as a double.
 */
package com.melsato.image.viewer;

public interface Brightness {

	public void setBrightness(double brightness);

	public double getBrightness();
}
