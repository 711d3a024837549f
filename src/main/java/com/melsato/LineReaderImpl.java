package com.melsato;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reader for treating CRs, LFs and CRLFs interchangeably.
 */

public final class LineReaderImpl implements LineReader {
    /**
     * Indicates if the reader has reached the end of the stream yet
     */
    private boolean atEof = false;
    /**
     * Allows one character to be pushed back, which lets a lone CR return the character it peeked
     * at.
     */
    private final PushbackReader reader;

    public LineReaderImpl(final InputStream is) {
        // Decodes with the platform default charset.
        this(new InputStreamReader(is));
    }

    public LineReaderImpl(final String s) {
        this(new StringReader(s));
    }

    public LineReaderImpl(final Reader reader) {
        this.reader = new PushbackReader(reader);
        atEof = false;
    }

    public void close() throws IOException {
        this.reader.close();
    }

    public boolean isAtEof() {
        return this.atEof;
    }

    public String readLine() throws IOException {
        Pair<String, LineEnding> lineWithEnding = readLineWithEnding();
        return (lineWithEnding == null) ? null : lineWithEnding.getFirst();
    }

    /**
     * Returns null only when nothing is left to read, so empty input yields null rather than an
     * empty line. A final line without a terminator gets EOF.
     */
    public Pair<String, LineEnding> readLineWithEnding() throws IOException {
        if (atEof) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        int c = reader.read();
        if (c == -1) {
            /*
             * Apparently, there were not any more lines to read, and even if there were, they'd all be empty
             * (i.e., it's at the end of the stream)
             */

            atEof = true;
            return null;
        }

        // A line ends at the first CR or LF.
        while (c != -1) {
            if (c == '\n' || c == '\r') {
                break;
            }
            builder.append((char) c);
            c = reader.read();
        }

        String line = builder.toString();
        switch (c) {
            case -1:
                // Set here so the next call returns null without reading.
                atEof = true;
                return new PairImpl<String, LineEnding>(line, LineEnding.EOF);

            case '\n':
                return new PairImpl<String, LineEnding>(line, LineEnding.LF);

            case '\r':
                c = reader.read();
                // A CR at end of input does not set atEof; the next call reads -1 and sets it
                // then.
                if (c == -1) {
                    return new PairImpl<String, LineEnding>(line, LineEnding.CR);
                }
                if (c == '\n') {
                    return new PairImpl<String, LineEnding>(line, LineEnding.CRLF);
                }
                // Pushed back so it starts the next line; "a\rb" gives ("a", CR) and then ("b",
                // EOF).
                reader.unread(c);
                return new PairImpl<String, LineEnding>(line, LineEnding.CR);
        }

        // Unreachable, since the loop exits only on -1, LF or CR.
        assert false: "Should never get here because 'c' must be a known line ending";
        return null;
    }

    public String readRawLine() throws IOException {
        Pair<String, LineEnding> pair = readLineWithEnding();
        if (pair == null) { //Means we're at the end and there's nothing to do
            return null;
        }
        // For example ("ab", CRLF) becomes "ab\r\n".
        return pair.getFirst() + pair.getSecond().getStringValue();
    }  

}
