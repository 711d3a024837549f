/*
 * Writes CSV rows with its own quoting and joining rather than the opencsv superclass's, which is
 * built with no quote or escape character. writeNext prepares each field, and writeNextOptimized
 * joins the fields and writes the line to a PrintWriter over the client's writer. flush acts on
 * that PrintWriter; close flushes it, then passes both writers to FileUtilsImpl.close.
 */
package com.melsato.io.csv;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.FileUtilsImpl;
import com.melsato.StringUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CSVWriterWrapper extends CSVWriter {
    private static final String LINE_END = System.getProperty("line.separator");
    private static final String NEWLINE = "\n";
    private static final String CR = "\r";

    private Writer writerFromClient;
    private PrintWriter printWriter;
    private String separator;
    private String quote;
    private String doubleQuote;

    public CSVWriterWrapper(Writer writer) {
        this(writer, ',');
    }

    public CSVWriterWrapper(Writer writer, char separator) {
        super(writer, separator, CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, LINE_END);
        init(writer, separator, '"');
    }

    private void init(Writer writer, char separator, char quote) {
        this.writerFromClient = writer;
        this.printWriter = new PrintWriter(writer);
        this.separator = String.valueOf(separator);
        this.quote = String.valueOf(quote);
        this.doubleQuote = this.quote + this.quote;
    }

    public String getSeparator() {
        return separator;
    }

    @Override
    public void writeNext(String[] nextLine) {
        // A field containing the quote character has each quote doubled before
        // StringUtilities.quote, so say "hi" first becomes say ""hi""; a field with the separator,
        // CR or LF is quoted unchanged; null fields stay null.
        String[] filtered = new String[nextLine.length];
        int i = 0;
        for (String part : nextLine) {
            filtered[i] = part;
            if (part != null) {
                if (filtered[i].contains(quote)) {
                    filtered[i] = StringUtilities.quote(filtered[i].replace(quote, doubleQuote));
                } else if (filtered[i].contains(separator) || filtered[i].contains(CR) || filtered[i].contains(NEWLINE)) {
                    filtered[i] = StringUtilities.quote(filtered[i]);
                }
            }
            i++;
        }

        writeNextOptimized(filtered);
    }

    public void flush() throws IOException {
        printWriter.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            new FileUtilsImpl().close(printWriter, writerFromClient);
        }
    }

    private void writeNextOptimized(String nextLine[]) {

        if (nextLine == null) {
            return;
        }

        final StringBuilder sb = new StringBuilder(128);
        for (int i = 0; i < nextLine.length; i++) {

            if (i != 0) {
                sb.append(separator); // we need separator always to create array of expected length
            }

            String nextElement = nextLine[i];
            // A null element adds nothing, so ["a", null, "c"] writes a,,c and keeps three
            // columns.
            if (nextElement == null) {
                continue;
            }

            sb.append(nextElement);
        }

        sb.append(LINE_END);
        // PrintWriter does not throw IOException on write; write errors only set its error state.
        printWriter.write(sb.toString());
    }
}
