package com.melsato.diagnostic;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * {@link java.lang.String} based {@link InspectorFormatter}
 */
public class StringInspectorFormatter implements InspectorFormatter {

    /** 2 spaces per indent */
    private static final int INDENT = 2;

    /** Significant indenting for high levels of traversal */
    private static final String INDENTINGS;

    /**
     * String token for separator items in a list
     */
    private static final String ARRAY_LIST_SEPARATOR_TOKEN = ", ";

    /**
     * The Output
     */
    private final StringBuilder output = new StringBuilder();

    /**
     * The pending type
     */
    private String pendingType = "";

    /**
     * The current indent level
     */
    private int indentLevel = 0;

    /**
     * Constant Newline
     */
    private static final char NEWLINE = '\n';


    static {
        // populate many levels of initially-empty indented area
        char arr[] = new char[512];
        // 512 spaces bound the indent. appendBeginClass stops increasing the level at 510.
        Arrays.fill(arr, ' ');
        INDENTINGS = new String(arr);
    }

    @Override
    public void appendStart(Object o) {
        output.append(NEWLINE).append("Inspection of instance:").append(NEWLINE).append(NEWLINE);
    }

    @Override
    public void appendValue(String value, int listIndex) {

        // A non-negative index prints "3 = value" with no type. A negative index prints a field
        // value followed by its pending type.
        if (listIndex >= 0) {
            output.append(listIndex).append(" = ").append(value);
        }
        else {
            output.append(" = ").append(value);
            appendPendingType();
        }
    }

    private void appendPendingType() {
        // print the pending type info, but only if there's something
        if (pendingType.length() > 0) {
            output.append("  ").append(pendingType);
            // Clearing the type means it is printed only once per field.
            pendingType = "";
        }
    }

    @Override
    public void appendBeginClass(String className) {
        appendIndent();
        output.append("Class ").append(className).append(NEWLINE);
        // inc indentlevel, behind the point we've already printed output
        if (indentLevel < INDENTINGS.length() - INDENT) {
            indentLevel += INDENT;
        }
    }

    @Override
    public void appendEndClass() {
        indentLevel -= INDENT;
    }

    @Override
    public void appendField(Field field) {
        appendIndent();
        output.append(field.getName());
        // maintain some "pending" type info, to be printed at the end of the line
        pendingType = "";
        if (field.getType().isEnum()) {
            // For example, an int[] field ends its line with "array [I", and an enum field ends
            // with "enum " followed by the class name.
            pendingType = "enum ";
        }
        else if (field.getType().isArray()) {
            pendingType = "array ";
        }
        // Primitive fields get the plain type name, e.g. "int".
        pendingType += field.getType().getName();
    }

    private void appendIndent() {
        output.append(INDENTINGS.substring(0, indentLevel));
    }

    @Override
    public void append(Throwable t) {
        // A null message is appended as "null".
        output.append(t.getMessage()).append(NEWLINE);
    }

    @Override
    public void appendNull() {
        output.append(" = (null)");
    }

    @Override
    public void listStart(int size) {
        // don't forget to append the pending type info
        appendPendingType();
        // then continue with size and stuff
        output.append(" [")
                .append(size)
                .append(']')
                .append(NEWLINE);
        // The list body starts on a new line at the current indent.
        appendIndent();
        output.append("= {");
    }

    @Override
    public void listEnd() {
        // Remove the trailing separator token, if there is one
        if (output.toString().endsWith(ARRAY_LIST_SEPARATOR_TOKEN)) {
            output.setLength(output.length() - ARRAY_LIST_SEPARATOR_TOKEN.length());
        }
        output.append('}').append(NEWLINE);
    }

    @Override
    public void appendListSeparator() {
        output.append(ARRAY_LIST_SEPARATOR_TOKEN);
    }

    @Override
    public void appendFieldSeparator() {
        output.append(NEWLINE);
    }


    /**
     * Returns a string containing the report produced by this class.
     *
     * @return A string containing the report.
     */
    @Override
    public String toString() {
        return output.toString();
    }
}
