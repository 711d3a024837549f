package com.melsato;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Determines what type of data file this is.
 * 
 * Files are either Binary, CSV, TSV, or OtherText.
 *
 */
public class FileClassifier {

    public enum FileType {

	Binary, Csv, Tsv, OtherText
    }

    /**
     * Only the first read, up to 25600 bytes, is scanned for zero bytes.
     */
    private static final int BUFFER_SIZE = 25 * 1024; // 25k

    private FileClassifier() {
	// Static-only class; the constructor throws even if reached by reflection.
	throw new AssertionError();
    }

    public static FileType classify(File f) throws IOException {
	// A null file, or one matching neither test, is reported as OtherText.
	FileType type = FileType.OtherText;
	if (f != null) {
	    if (isBinary(f)) {
		type = FileType.Binary;
	    } else {
		// Files are either CSV, Tabbed-separated, or Comma/Tab separated but quoted "" or '', only
		// the first 3 records are checked to see if they are all the same length
		
		int csvDoubleQuoteScore = getDSVScore(f, ',', '"');
		int csvSingleQuoteScore = getDSVScore(f, ',', '\'');
		// Each score is the common column count of the first three records, or -1, e.g. three rows
		// of 4 fields score 4.
		int csvScore = Math.max(csvDoubleQuoteScore, csvSingleQuoteScore);

		int tsvDoubleQuoteScore = getDSVScore(f, '\t', '"');
		int tsvSingleQuoteScore = getDSVScore(f, '\t', '\'');
		int tsvScore = Math.max(tsvDoubleQuoteScore, tsvSingleQuoteScore);

		// CSV is tested first, so it wins when both tests would pass.
		if (isCSV(f, csvScore, tsvScore)) {
		    type = FileType.Csv;
		} else if (isTSV(f, tsvScore, csvScore)) {
		    type = FileType.Tsv;
		}
	    }
	}

	return type;
    }

    private static boolean isTSV(File f, int tsvScore, int csvScore) {
	boolean isTSV = false;
	// A score of 1 means no line was split, so only the file name can decide.
	if (tsvScore == 1) { // Cannot differentiate between TSV and CSV, so depend on name
	    String fileLower = f.getName().toLowerCase();
	    if (fileLower.endsWith(".tsv") || fileLower.endsWith(".txt")) {
		isTSV = true;
	    }
	} else if (tsvScore > 1 && tsvScore > csvScore) {
	    isTSV = true;
	}
	return isTSV;
    }

    private static boolean isCSV(File f, int csvScore, int tsvScore) {
	boolean isCSV = false;
	if (csvScore == 1) { // Cannot differentiate between TSV and CSV, so depend on name
	    if (f.getName().toLowerCase().endsWith(".csv")) {
		isCSV = true;
	    }
	} else if (csvScore > 1 && csvScore > tsvScore) {
	    isCSV = true;
	}
	return isCSV;
    }

    private static int getDSVScore(File f, char separator, char escapeCharWrapper) {
	boolean isDSV = false;
	int score = -1;
	CSVReader csvReader = null;
	try {
	    csvReader = new CSVReader(new FileReader(f), separator, escapeCharWrapper);
	    int lineCount = 0; // Only check first 3 lines to see if they are all the same length
	    int lastNumCol = -1;
	    String[] nextLine;
	    // Fewer than three records are scored from those present; an empty file scores -1.
	    while (lineCount < 3 && null != (nextLine = csvReader.readNext())) {
		isDSV = true;
		if (lineCount > 0 && nextLine.length != lastNumCol) {
		    isDSV = false;
		    break;
		}
		score = lastNumCol = nextLine.length;
		lineCount++;
	    }
	} catch (FileNotFoundException e) {
	    isDSV = false;
	} catch (IOException e) {
	    isDSV = false;
	} finally {
	    new FileUtilsImpl().close(csvReader);
	}

	return (isDSV) ? score : -1;
    }

    private static boolean isBinary(File file) throws IOException {
	boolean isBinary = false;
	// A missing file is not binary; its DSV scores are -1, so classify returns OtherText.
	if (file != null && file.exists()) {
	    byte[] buf = new byte[BUFFER_SIZE];
	    FileInputStream in = new FileInputStream(file);

	    // Only the first buffer read is checked for zero bytes.
	    int len = in.read(buf);

	    // len is -1 for an empty file, which counts as not binary.
	    if (len != -1) {
		// Scans backward from the last byte read; any zero byte marks the file binary.
		while (--len >= 0) {
		    if (buf[len] == 0) {
			isBinary = true;
			break;
		    }
		}
	    }
	    new FileUtilsImpl().close(in);
	}

	return isBinary;
    }
}
