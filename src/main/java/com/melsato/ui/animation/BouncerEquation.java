package com.melsato.ui.animation;

/**
 * A damped bounce: starts at the first amplitude and settles at the rest value, as a cosine whose
 * amplitude decays exponentially. Used for i from 0 to 1.
 */
public class BouncerEquation implements Equation {

	private final double amplitude;
	private final double frequency;
	private final double decay;
	private final double phase;
	private final double rest;

	/**
	 * @param amplitude the start value above rest
	 * @param frequency bounces per unit of i
	 * @param decay     the unit of i over which the amplitude falls by e
	 * @param phase     the cosine's phase, in radians per bounce
	 * @param rest      the value it settles at
	 */
	public BouncerEquation(double amplitude, double frequency, double decay, double phase, double rest) {
		this.amplitude = amplitude;
		this.frequency = frequency;
		this.decay = decay;
		this.phase = phase;
		this.rest = rest;
	}

	public double compute(double i) {
		return rest + amplitude * Math.exp(-i / (decay * phase)) * Math.cos(2 * Math.PI * frequency * i);
	}
}
