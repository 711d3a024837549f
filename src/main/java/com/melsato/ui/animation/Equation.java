package com.melsato.ui.animation;

/**
 * An equation used for animation.
 * @see BouncerEquation
 */
public interface Equation {
	/**
	 * Returns the computed animation step.
	 * @param i The current animation step.
	 * @return computed animation step to apply
	 */
	double compute(double i);
}
