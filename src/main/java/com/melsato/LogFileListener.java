/*
 * Declares one callback, newLogFileLine, which takes a single message string per call.
 */
package com.melsato;

public interface LogFileListener {
    void newLogFileLine(String message);
}
