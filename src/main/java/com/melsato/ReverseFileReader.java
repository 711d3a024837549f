package com.melsato;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Utility class for reading a file backwards a line at a time.
 * Handles unix-style line endings, dos-style line endings, and
 * classic macos-style line endings (well, sort of).
 */
public class ReverseFileReader {

    private RandomAccessFile randomFile;
    /**
     * position is the offset of the next byte to read going backwards. Below zero means the start
     * of the file has been passed.
     */
    private long              position;

    /*
     * The constructor only handles positioning the reader at
     * the last line in the file.
     */
    public ReverseFileReader(File file) throws IOException {
        randomFile = new RandomAccessFile(file, "r");
        try {
            position = randomFile.length();
            randomFile.seek(position);
            String thisLine = randomFile.readLine();
            // At the end offset readLine returns null, so this steps back to the last byte. An empty
            // file leads to a seek to -1, which throws IOException.
            while (thisLine == null) {
                randomFile.seek(--position);
                thisLine = randomFile.readLine();
                randomFile.seek(position);
            }
        } catch (IOException e) {
            randomFile.close();
            throw e;
        }
    }

    /**
     * Returns the line ending at position, then null once the start of the file is passed. A file
     * ending in a line break yields an empty string first.
     */
    public String readLine() throws IOException {
        String finalLine = "";
        if (position < 0) {
            randomFile.close();
            return null;
        }
        while (position >= 0) {
            randomFile.seek(position);
            int thisCode          = randomFile.readByte();
            char thisChar          = (char) thisCode;
            if (thisCode == 13 || thisCode == 10) {
                // no preceding byte when the line break is the first byte of the file
                int    nextCode = -1;
                if (position > 0) {
                    randomFile.seek(position - 1);
                    nextCode = randomFile.readByte();
                }
                // CR LF and LF CR pairs count as one break, so both bytes are skipped.
                if ((thisCode == 10 && nextCode == 13)
                        || (thisCode == 13 && nextCode == 10)) {
                    --position;
                }
                --position;
                break;
            }
            finalLine = thisChar + finalLine;
            position--;
        }
        return finalLine;
    }
}
