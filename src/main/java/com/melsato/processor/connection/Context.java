package com.melsato.processor.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds connection parameters, keyed by the constants of a subclass's property enum.
 */
public class Context {
    private final Map<Enum<?>, String> properties = new HashMap<Enum<?>, String>();

    /**
     * Null for a key that was never put.
     */
    public String get(Enum<?> key) {
        return properties.get(key);
    }

    public void put(Enum<?> key, String value) {
        properties.put(key, value);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
