package com.melsato.ui.builder;

/**
 * A <code>BuilderFactory</code> creates a <code>Builder</code> based on
 * the client's enumeration.
 */
public abstract class BuilderFactory {
    /**
     * Get a builder based on an enumeration.
     * <p><b>Note:</b> Sub-classes need to implement <code>create()</code>.</p>
     * @param inType The enumeration checked to see if it's a supported type
     * @return a Builder
     * @throws com.melsato.ui.builder.BuilderException when an error occurs building the component
     */
    public abstract Builder get(final Enum inType) throws BuilderException;

    /**
     * Create a builder from the an enumeration. Sub-classes need to implement this method.
     * @param inType The enumeration checked to see if it's a supported type
     * @return a Builder
     * @throws com.melsato.ui.builder.BuilderException when an error occurs building the component
     */
    protected abstract Builder create(final Enum inType) throws BuilderException;
}
