package com.melsato;

/**
 * Different line terminators
 */

public enum LineEnding {
    /**
     * line.terminator == '\r'
     */
    CR("\r"),

    /**
     * line.terminator == '\r\n'
     */
    CRLF("\r\n"),

    /**
     * not a line line.terminator at all; refers to the end of the buffer/file/stream/text
     */
    EOF(""),

    /**
     * line.terminator == '\n'
     */
    LF("\n");
    /**
     * EOF maps to the empty string, so re-adding endings appends nothing after an unterminated
     * last line and its length is 0.
     */
    private final String stringValue;

    /**
     * @param stringValue the string value that should be used in case the line ending needs
     * to be added back into the stream (e.g., when transforming line endings)
     */
    LineEnding(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * @return the string that represents this line ending (e.g., '\n' for {@link LineEnding#LF})
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * @return the number of characters used to represent the line ending (e.g., 2 for {@link LineEnding#CRLF})
     */
    public int getLength() {
        // Counts characters: CR and LF give 1, CRLF gives 2, EOF gives 0.
        return stringValue.length();
    }
}
