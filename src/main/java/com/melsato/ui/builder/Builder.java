package com.melsato.ui.builder;

import java.awt.Component;

/**
 * A <code>Builder</code> interface for Swing components.
 */
public interface Builder {

    /**
     * Gets the built component.
     * @return the Swing component
     * @throws BuilderException when an error occurs building the component
     */
    Component get() throws BuilderException;
}
