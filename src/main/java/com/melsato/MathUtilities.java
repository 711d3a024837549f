package com.melsato;

/**
 * Utility class for performing miscellaneous mathematical functions.
 * 
 */
public class MathUtilities {
  /**
   * A small number suitable for floating or double comparisons. It should account
   * for rounding errors in those types.
   */
  private static final double EQUALS_DELTA = 0.00000000000001;

  /**
   * Throws even when called through reflection, so no instance can ever exist.
   */
  private MathUtilities() {
    // Prevents instantiation.
    throw new AssertionError();
  }

  /**
   * Compares two double primitives to determine whether they are equivalent using
   * the {@link #EQUALS_DELTA} to accommodate rounding errors. If the two values
   * differ by no more than {@code EQUALS_DELTA} then they are considered
   * equivalent; otherwise, they are not.
   * 
   * @param val1 the first value to compare
   * @param val2 the second value to compare
   * 
   * @return {@code true} if the two values are equivalent; {@code false}
   *         otherwise
   * 
   * @see #EQUALS_DELTA
   */
  public static boolean equivalent(double val1, double val2) {
    // Bounds are inclusive and the delta is absolute, not relative. For example, 0.1 + 0.2 and 0.3
    // differ by about 5.5e-17 and count as equivalent. NaN is never equivalent to anything, itself
    // included.
    return val1 >= (val2 - EQUALS_DELTA) && val1 <= (val2 + EQUALS_DELTA);
  }

  /**
   * Compares two float primitives to determine whether they are equivalent using
   * the {@link #EQUALS_DELTA} to accommodate rounding errors. If the two values
   * differ by no more than {@code EQUALS_DELTA} then they are considered
   * equivalent; otherwise, they are not.
   * 
   * @param val1 the first value to compare
   * @param val2 the second value to compare
   * 
   * @return {@code true} if the two values are equivalent; {@code false}
   *         otherwise
   * 
   * @see #EQUALS_DELTA
   */
  public static boolean equivalent(float val1, float val2) {
    // The floats are widened to double. The delta is far below float spacing (about 1.19e-7 near
    // 1.0), so near 1.0 this acts as exact equality.
    return val1 >= (val2 - EQUALS_DELTA) && val1 <= (val2 + EQUALS_DELTA);
  }

  /**
   * Returns the {@code value} if it is neither infinite nor {@code NaN};
   * otherwise, returns {@code 0.0}.
   * 
   * @param value the value to test
   * 
   * @return {@code value} if it is finite; {@code 0.0} otherwise
   */
  public static double safeDouble(double value) {
    return safeDouble(value, 0.0);
  }

  /**
   * Returns the {@code value} if it is neither infinite nor {@code NaN};
   * otherwise, returns {@code 0.0f}.
   * 
   * @param value the value to test
   * 
   * @return {@code value} if it is finite; {@code 0.0f} otherwise
   */
  public static float safeFloat(float value) {
    return safeFloat(value, 0.0f);
  }

  /**
   * Returns the {@code value} if it is neither infinite nor {@code NaN};
   * otherwise, returns the {@code otherwise} value.
   * 
   * @param value the value to test
   * @param otherwise the value to return if {@code value} is not finite
   * 
   * @return {@code value} if it is finite; {@code otherwise} otherwise
   */
  public static double safeDouble(double value, double otherwise) {
    // Replaces NaN and both infinities.
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return otherwise;
    }
    return value;
  }

  /**
   * Returns the {@code value} if it is neither infinite nor {@code NaN};
   * otherwise, returns the {@code otherwise} value.
   * 
   * @param value the value to test
   * @param otherwise the value to return if {@code value} is not finite
   * 
   * @return {@code value} if it is finite; {@code otherwise} otherwise
   */
  public static float safeFloat(float value, float otherwise) {
    if (Float.isNaN(value) || Float.isInfinite(value)) {
      return otherwise;
    }
    return value;
  }

  /**
   * Adjusts a double primitive value to fall between upper and lower bounds. If the
   * value is above the allowable range, the value returned is the maximum value;
   * if it is below the allowable range, the value returned is the minimum value.
   * Thus, values are "pinned" wherever they fall.
   * 
   * @param adjustedValue the value to adjust
   * @param minimum the minimum value to allow
   * @param maximum the maximum value to allow
   * 
   * @return a value between the minimum and maximum values
   */
  public static double between(double adjustedValue, double minimum, double maximum) {
    // An inverted range is rejected before clamping, while min == max is allowed. For example,
    // between(15, 0, 10) gives 10. A NaN value passes through as NaN.
    if (maximum < minimum) throwMinMax(minimum, maximum);
    return Math.min(Math.max(adjustedValue, minimum), maximum);
  }

  /**
   * Adjusts a float primitive value to fall between upper and lower bounds. If the
   * value is above the allowable range, the value returned is the maximum value;
   * if it is below the allowable range, the value returned is the minimum value.
   * Thus, values are "pinned" wherever they fall.
   * 
   * @param adjustedValue the value to adjust
   * @param minimum the minimum value to allow
   * @param maximum the maximum value to allow
   * 
   * @return a value between the minimum and maximum values
   */
  public static float between(float adjustedValue, float minimum, float maximum) {
    if (maximum < minimum) throwMinMax(minimum, maximum);
    return Math.min(Math.max(adjustedValue, minimum), maximum);
  }

  /**
   * Adjusts an int primitive value to fall between upper and lower bounds. If the
   * value is above the allowable range, the value returned is the maximum value;
   * if it is below the allowable range, the value returned is the minimum value.
   * Thus, values are "pinned" wherever they fall.
   * 
   * @param adjustedValue the value to adjust
   * @param minimum the minimum value to allow
   * @param maximum the maximum value to allow
   * 
   * @return a value between the minimum and maximum values
   */
  public static int between(int adjustedValue, int minimum, int maximum) {
    if (maximum < minimum) throwMinMax(minimum, maximum);
    return Math.min(Math.max(adjustedValue, minimum), maximum);
  }

  /**
   * Checks whether or not a double value falls between a minimum and maximum value.
   * 
   * @param adjustedValue the value to test
   * @param minimum the minimum acceptable value
   * @param maximum the maximum acceptable value
   * 
   * @return {@code true} if the value falls between the min and max values;
   *         {@code false} otherwise
   */
  public static boolean isBetween(double adjustedValue, double minimum, double maximum) {
    // The bounds are inclusive. A NaN value yields false, since NaN is never equivalent to itself.
    double value = between(adjustedValue, minimum, maximum);
    return equivalent(adjustedValue, value);
  }

  /**
   * Throws an {@link IllegalArgumentException} with a message indicating that the
   * maximum value cannot be less than the minimum value.
   * 
   * @param minimum the minimum value
   * @param maximum the maximum value
   */
  private static <T extends Number> int throwMinMax(T minimum, T maximum) {
    throw new IllegalArgumentException("Maximum " + maximum + " cannot be less than the minimum " + minimum + '.');
  }

  public static boolean isFiniteNumber(float value) {
    // Values within the delta of MAX_VALUE also count as not finite. -MAX_VALUE still counts as
    // finite.
    return !Float.isInfinite(value) && !Float.isNaN(value) && !equivalent(Float.MAX_VALUE, value);
  }

  public static boolean isFiniteNumber(double value) {
    return !Double.isInfinite(value) && !Double.isNaN(value) && !equivalent(Double.MAX_VALUE, value);
  }

  /**
   * @param values
   * @return the average of the supplied values
   */
  public static int average(int values[]) {
    // Summing in a double avoids int overflow. Math.round rounds .5 upward: {1, 2} gives 2 and
    // {-1, -2} gives -1. An empty array gives NaN, which rounds to 0.
    double total = 0.0;
    for (int val : values) {
      total += val;
    }
    long roundValue = Math.round(total / values.length);
    return (int) roundValue;
  }

}
