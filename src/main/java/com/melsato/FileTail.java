package com.melsato;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/** Utility class for "tailing" of text files. */
public class FileTail {
    /**
     * A single-byte encoding, so reversing the file's bytes also reverses its characters; tail
     * relies on this.
     */
    private static final String ENCODING = "ISO-8859-1";

    /**
     * Throws even if reached through reflection, so the class is never instantiated.
     */
    private FileTail() {
        throw new AssertionError();
    }

    public static List<String> head(final File file,
                                    final int numberOfLinesToRead) throws IOException {
        return head(file, ENCODING, numberOfLinesToRead);
    }


    /**
     * Returns at most numberOfLinesToRead lines from the start of the file in file order, or fewer
     * if the file is shorter. The asserts only run when assertions are enabled.
     */
    public static List<String> head(final File file,
                                    String encoding,
                                    int numberOfLinesToRead) throws IOException {
        assert file != null && file.exists() && file.isFile() && file.canRead();
        assert numberOfLinesToRead > 0;
        assert encoding != null;
        LinkedList<String> lines = new LinkedList<String>();
        String line;

        BufferedReader reader = null;
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                reader = new BufferedReader(new InputStreamReader(in, encoding));
            } catch (IOException e) {
                in.close();
                throw e;
            }
            // The count is tested before readLine, so no line past the limit is consumed.
            while (numberOfLinesToRead-- > 0 && (line = reader.readLine()) != null) {
                lines.addLast(line);
            }
        } finally {
            // Runs even when reading throws; a reader that was never opened is null and is skipped
            // by close.
            new FileUtilsImpl().close(reader);
        }

        return lines;
    }

    public static List<String> tail(final File file,
                                    final int numberOfLinesToRead) throws IOException {
        return tail(file, ENCODING, numberOfLinesToRead);
    }

    /**
     * Uses matches(), so the whole line must match the pattern, not just part of it.
     */
    public static Predicate<String> getPredicate(final Pattern pattern) {
        return new Predicate<String>() {
            @Override
            public boolean evaluate(final String object) {
                return pattern.matcher(object).matches();
            }
        };
    }

    public static Predicate<String> getRegexPredicate(final String regex) {
        return getPredicate(Pattern.compile(regex));
    }


    /**
     * Scans lines from the end of the file and returns the byte offset of the last line that
     * matches, or none if no line matches.
     */
    public static Optional<Long> findFromEnd(final Predicate<String> p, final File file) throws IOException {
        ReverseFileInputStream reverseIS = new ReverseFileInputStream(file);
        // A single-byte encoding, so that every character read is one byte of the file.
        LineReader reader = new LineReaderImpl(new InputStreamReader(new BufferedInputStream(reverseIS), ENCODING));
        try {
            Pair<String, LineEnding> lineWithEnding = reader.readLineWithEnding();
            long bytesRead = 0;

            // we get the true offset by looking at the backwards offset and then subtracting the number of bytes in the lines and line endings read so far
            while (lineWithEnding != null) {
                bytesRead += lineWithEnding.getFirst().length() + lineWithEnding.getSecond().getStringValue().length();
                // The stream yields bytes last-first, so each line arrives reversed and must be
                // restored before the predicate sees it.
                String line = reverse(lineWithEnding.getFirst());

                if (p.evaluate(line)) {
                    return new SomeImpl<Long>(reverseIS.getStartPosition() - bytesRead + (reader.isAtEof() ? 0 : 1));
                }

                lineWithEnding = reader.readLineWithEnding();
            }

            // no line matched
            return new NoneImpl<Long>();
        } finally {
            reader.close();
        }
    }

    /**
     * Walks backwards from the end and prepends lines until processAfter matches, the callback
     * returns some, or the start of the file is reached. The matching boundary line is included in
     * the list passed to hitBoundary. Decoding uses the platform default charset.
     */
    public static <T> T processTail(final File file,
                                    final Predicate<String> processAfter,
                                    final ProcessTailCallback<T> callback) throws IOException {
        final OptionalUtils optionalUtils = new OptionalUtilsImpl();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ReverseFileInputStream(file)));

        try {
            // Skips the empty line produced when the file ends with a line terminator.
            String line = reverseReadFirstLine(reader);
            if (line == null) {
                return callback.noLines();
            }


            List<String> lines = new LinkedList<String>();
            boolean hitBoundary = false;
            boolean isDone = false;
            Optional<T> result = new NoneImpl<T>();

            while (line != null && !isDone) {
                // Inserting at index 0 keeps the list in file order.
                lines.add(0, line);
                if (processAfter.evaluate(line)) {
                    hitBoundary = true;
                    isDone = true;
                } else {
                    // Called once per line read, each time with the whole list gathered so far.
                    result = callback.evaluate(lines);
                    //If we get 'some', we're done. A 'some' return value means that we have found something of interest
                    if (optionalUtils.isSome(result)) {
                        isDone = true;
                    } else {
                        line = reverseReadLine(reader);
                    }
                }
            }

            // Copied into a final local so the anonymous visitor can read it.
            final boolean finalHitBoundary = hitBoundary;
            OptionalVisitor<T, T> visitor = new OptionalVisitor<T, T>() {
                @Override
                public T visitNone(None<T> none) {
                    if (finalHitBoundary) {
                        return callback.hitBoundary(lines);
                    } else {
                        return callback.hitStart(lines);
                    }
                }

                @Override
                public T visitSome(Some<T> some) {
                    return some.object();
                }
            };
            return result.accept(visitor);
        } finally {
            reader.close();
        }
    }

    /**
     * Only one blank line is skipped; a file ending in two blank lines yields an empty string.
     */
    public static String reverseReadFirstLine(final BufferedReader reader) throws IOException {
        String first = reverseReadLine(reader);
        if (first != null && first.length() == 0) {
            // First line was blank, need to get second line.
            return reverseReadLine(reader);
        } else {
            return first;
        }
    }

    public static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static String reverseReadLine(final BufferedReader reader) throws IOException {
        String line = reader.readLine();
        return line == null ? null : reverse(line);
    }

    /**
     * Returns the last numberOfLinesToRead lines in file order. The encoding must be single-byte,
     * because reversing bytes only reverses characters when each character is one byte.
     */
    public static List<String> tail(final File file,
                                    final String encoding,
                                    int numberOfLinesToRead) throws IOException {
        assert file != null && file.exists() && file.isFile() && file.canRead();
        assert numberOfLinesToRead > 0;
        assert encoding != null && encoding.matches("(?i)(iso-8859|ascii|us-ascii).*");
        String line;

        LinkedList<String> lines = new LinkedList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new ReverseFileInputStream(file), encoding));
            while (numberOfLinesToRead-- > 0 && (line = reader.readLine()) != null) {
                if (lines.isEmpty() && line.isEmpty()) {
                    //Just got a blank line and it was the first one we got. Blank lines at the very end of a file are possible
                    //for well-formed files. So, we'll skip any that occur at the end. Note that since we bumped the
                    //number of lines to read (due to this loop structure), we are guaranteed to get at least the number
                    //they originally asked for.
                    numberOfLinesToRead++;
                    continue;
                }

                // the line was read backwards; reverse its characters in place
                char[] chars = line.toCharArray();
                // Swaps from both ends toward the middle; with an odd length the middle character
                // stays in place.
                int k = chars.length - 1;
                for (int j=0; j<k; ++j, --k) {
                    char temp = chars[j];
                    chars[j] = chars[k];
                    chars[k] = temp;
                }
                // Lines arrive last-first, so each one is added at the front.
                lines.addFirst(new String(chars));
            }
        } finally {
            new FileUtilsImpl().close(reader);
        }

        return lines;
    }
}
