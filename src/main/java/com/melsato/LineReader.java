package com.melsato;

import java.io.IOException;

/**
 * Class that can read line by line
 */
public interface LineReader {
    void close() throws IOException;

    /**
     * Becomes true once a read reaches end of input.
     */
    boolean isAtEof();

    String readLine() throws IOException;

    /**
     * Reads a line and the trailing line ending, which may be <code>LineEnding.EOF</code>
     *
     * @return the line and its line ending if there's something to read; otherwise
     * <code>null</code> (meaning that EOF was reached before anything could be read).
     * @throws IOException if reading fails
     */
    Pair<String, LineEnding> readLineWithEnding() throws IOException;

    /**
     * Returns the line followed by its original ending, so joining raw lines reproduces the text.
     */
    String readRawLine() throws IOException;
}
