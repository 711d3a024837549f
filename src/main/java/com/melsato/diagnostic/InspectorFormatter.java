package com.melsato.diagnostic;

import java.lang.reflect.Field;

/**
 * Visitors for the {@link Inspector}
 */
public interface InspectorFormatter {

    /**
     * Append start of inspection
     * @param o The object associated with the start.
     */
    void appendStart(Object o);

    /**
     * Append a value
     * @param value The value to append
     * @param listIndex Is this value in a list
     */
    void appendValue(String value, int listIndex);

    /**
     * Append the start of an object
     * @param className
     */
    void appendBeginClass(String className);

    /**
     * Append the end of an object
     */
    void appendEndClass();

    /**
     * Append the Field to the contents
     * @param field
     */
    void appendField(Field field);

    /**
     * Append an Exception to the contents
     * @param t
     */
    void append(Throwable t);

    /**
     * Append a null object to the contents
     */
    void appendNull();

    /**
     * Append start of list
     * @param size
     */
    void listStart(int size);

    /**
     * Append end of list
     */
    void listEnd();

    /**
     * Append separator
     */
    void appendListSeparator();

    /**
     * Append separator
     */
    void appendFieldSeparator();
}
