package com.melsato;

/**
 * Interface defining classes that compose an integral hash code based on a collection of
 * primitives and objects.
 */
public interface HashCodeGenerator {
    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(boolean value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(byte value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(char value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(short value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(int value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(long value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(float value);

    /**
     * Updates the state of the {@link HashCodeGenerator} to incorporate <code>value</code>.
     *
     * @param value the value to incorporate
     */
    void incorporate(double value);

    /**
     * Returns the current hash code.
     *
     * @return the current hash code.
     */
    int getHashCode();
}
