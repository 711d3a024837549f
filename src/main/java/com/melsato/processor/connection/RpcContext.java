/*
 * Context pre-filled with connection settings: each Property uses a system property named RPC_
 * plus its name, such as RPC_Port, and otherwise its built-in value; the constructor stores every
 * property's value.
 */
package com.melsato.processor.connection;

public class RpcContext extends Context {
    public enum Property {
        Protocol ("http"),
        ProcessorHostName ("127.0.0.1"),
        Port ("4540"),
        MessagePath ("/RPC2"),
        JobPath ("/jobs");

        private final String defaultValue;

        private Property(String defaultValue) {
            // Read once, when the enum class initializes, so a system property set after that has
            // no effect.
            String propertyValue = System.getProperty("RPC_" + name());

            this.defaultValue = propertyValue == null? defaultValue : propertyValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    protected RpcContext() {
        for (Property property: Property.values()) {
            put(property, property.getDefaultValue());
        }
    }
}
