package com.melsato.ui.builder;

import java.awt.Component;

/**
 * A base <code>Builder</code> implementation.
 * <p>The builder lazily builds the <code>Component</code> the first
 * time the <code>get()</code> method is called.</p> 
 * @see com.melsato.ui.builder.Builder
 */
public abstract class BaseBuilder implements Builder {

    protected BuilderFactory factory;

    /**
     * Cached component. It stays null until the first get() or set().
     */
    private Component objUi;

    /**
     * Sets the <code>BuilderFactory</code> that creates this builder.
     * @param inFactory The <code>BuilderFactory</code> that created this builder
     */
    public void setFactory(final BuilderFactory inFactory) {
        factory = inFactory;
    }

    /**
     * Gets the <code>BuilderFactory</code> that created this builder.
     * @return the builder factory that created this builder
     */
    public BuilderFactory getFactory() {
        return factory;
    }

    /**
     * {@inheritDoc}
     */
    public Component get() throws BuilderException {
        // Builds only once, and later calls return the same component. If build() returns null,
        // the next call builds again.
        if (objUi == null) {
            objUi = build();
        }
        return objUi;
    }

    /**
     * Set the component for this builder.
     * @param inUi the component
     */
    public void set(final Component inUi) {
        // Replaces the cached component. Passing null makes the next get() build again.
        objUi = inUi;
    }

    /**
     * Sub-classes need to implement this method for building their <code>Component</code>.
     * @return the built component
     * @throws BuilderException when an error occurs building
     */
    protected abstract Component build() throws BuilderException;
}
