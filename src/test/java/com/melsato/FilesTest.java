/*
 * Exercises the file and stream utilities on small files written into a temporary folder. It
 * covers head and tail lines, finding a marker from the end, following a growing file, timed
 * reads, reverse and counting readers, content classification, memory mapping and serialisation.
 * Content is written as ISO-8859-1, so each char is one byte and offsets taken on the Java string
 * match the offsets in the file.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tailing, following, reversing, timing out and counting over files and streams. */
public class FilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String content) throws IOException {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    /**
     * A regex predicate for lines containing MARK, shared by several tests.
     */
    private static final Predicate<String> MARK = FileTail.getRegexPredicate("MARK");

    @Test
    public void headTailAndFindFromEnd() throws Exception {
        // The content mixes "\n" and "\r\n" line ends, and its MARK lines give findFromEnd a match
        // that is not the last line.
        String content = "first\nMARK\nsecond line\r\nMARK\nthird\nlast\n";
        File file = write("log.txt", content);
        assertEquals(Arrays.asList("first", "MARK"), FileTail.head(file, 2));
        assertEquals(Arrays.asList("third", "last"), FileTail.tail(file, 2));
        // The Some holds the offset where the last matching line starts: "first\n" (6), "MARK\n"
        // (5) and "second line\r\n" (13) add up to 24, which is lastIndexOf("MARK").
        long offset = ((Some<Long>) FileTail.findFromEnd(MARK, file)).object();
        assertEquals(content.lastIndexOf("MARK"), offset);
        // A match on the very first line gives offset 0, so the backward search reaches the start
        // of the file.
        assertEquals(0L, (long) ((Some<Long>) FileTail.findFromEnd(MARK, write("top.txt", "MARK\nx\n"))).object());
        assertTrue(FileTail.findFromEnd(FileTail.getRegexPredicate("none"), file) instanceof None);
    }

    @Test
    public void processTailStopsAtTheBoundary() throws Exception {
        File file = write("run.log", "a\nSTART\nb\nc\n");
        // evaluate always answers None, so the walk never stops early, and hitBoundary returns
        // what it was given; the result shows the lines run from the START line to the end,
        // without "a".
        List<String> lines = FileTail.processTail(file, FileTail.getRegexPredicate("START"),
                new ProcessTailCallback<List<String>>() {
                    public Optional<List<String>> evaluate(List<String> lines) { return new NoneImpl<List<String>>(); }
                    public List<String> hitBoundary(List<String> lines) { return lines; }
                    public List<String> hitStart(List<String> lines) { return Collections.emptyList(); }
                    public List<String> noLines() { return null; }
                });
        assertEquals(Arrays.asList("START", "b", "c"), lines);
    }

    @Test
    public void followsFromTheStartPositionAsTheFileGrows() throws Exception {
        File file = write("grow.txt", "old\nMARK\nnew\n");
        // start is the offset of the MARK line, 4, so following begins at that line and not at
        // "old".
        long start = ((Some<Long>) FileTail.findFromEnd(MARK, file)).object();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new TimeoutInputStream(3000, new FollowFileInputStream(start, file))));
        assertEquals("MARK", reader.readLine());
        assertEquals("new", reader.readLine());
        FileOutputStream out = new FileOutputStream(file, true);
        out.write("appended\n".getBytes());
        out.close();
        // A line appended after the reader reached the old end is still returned, because the
        // follow stream keeps watching the file.
        assertEquals("appended", reader.readLine());
        long before = System.currentTimeMillis();
        assertEquals(null, reader.readLine());
        // The null only comes after the 3000 ms timeout; checking for at least 2500 ms leaves room
        // for timer jitter.
        assertTrue(System.currentTimeMillis() - before >= 2500);
    }

    @Test(timeout = 10000)
    public void closeEndsAFollowWaitingForData() throws Exception {
        // The reader thread consumes the single byte and then waits for more; closing the stream
        // from the test thread must end its loop, by -1 or by an exception, within the join time.
        final FollowFileInputStream in = new FollowFileInputStream(0, write("idle.txt", "x"));
        Thread reader = new Thread(() -> {
            try {
                while (in.read() != -1) {
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        Thread.sleep(300);
        in.close();
        reader.join(5000);
        assertTrue(!reader.isAlive());
    }

    @Test
    public void logFileTailerReportsAppendedLines() throws Exception {
        File file = write("tail.log", "before\n");
        LogFileTailer tailer = new LogFileTailer(file, 50);
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        tailer.addLogFileTailerListener(new LogFileListener() {
            public void newLogFileLine(String message) {
                lines.add(message);
            }
        });
        Thread thread = new Thread(tailer);
        thread.start();
        // The pauses let the tailer start before the append and pick up the new lines afterwards;
        // "before" was already in the file and is not expected among the reported lines.
        Thread.sleep(200);
        FileOutputStream out = new FileOutputStream(file, true);
        out.write("one\ntwo\n".getBytes());
        out.close();
        Thread.sleep(300);
        tailer.stopTailing();
        thread.join(2000);
        assertEquals(Arrays.asList("one", "two"), lines);
    }

    @Test
    public void reverseReaderAndCountingReaders() throws Exception {
        // Lines come back last first, and the final "d" is returned even though it has no newline.
        ReverseFileReader reverse = new ReverseFileReader(write("r.txt", "a\nbc\nd"));
        assertEquals("d", reverse.readLine());
        assertEquals("bc", reverse.readLine());
        assertEquals("a", reverse.readLine());
        assertEquals(null, reverse.readLine());

        AccountingInputStream counting = new AccountingInputStream(new ByteArrayInputStream(new byte[10]));
        counting.read(new byte[4]);
        counting.read();
        // Four bytes from the array read plus one single read give 5.
        assertEquals(5, counting.getBytesRead());

        AccountingReaderImpl reader = new AccountingReaderImpl("s", new StringReader("ab\ncd"));
        reader.read(new char[10], 0, 10);
        // These counts are taken after reading all of "ab\ncd", which crosses one newline.
        assertEquals(1, reader.getLine());
        assertEquals(3, reader.getCharInLine());

        LineReader lines = new LineReaderImpl("x\r\ny\rz\n");
        // readRawLine keeps the "\r\n" terminator, readLine drops it, and a lone "\r" also ends a
        // line.
        assertEquals("x\r\n", lines.readRawLine());
        assertEquals("y", lines.readLine());
        assertEquals("z", lines.readLine());
        assertEquals(null, lines.readLine());
    }

    @Test
    public void timeoutEndsABlockedRead() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        // The writing end is never closed, so the second read would wait forever; after 300 ms the
        // timeout makes it return -1.
        TimeoutInputStream in = new TimeoutInputStream(300, new PipedInputStream(out));
        out.write(7);
        assertEquals(7, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void classifiesFiles() throws Exception {
        // Each type is decided by content: comma-separated rows, tab-separated rows, plain prose,
        // and bytes that include NUL and 0x01.
        assertEquals(FileClassifier.FileType.Csv, FileClassifier.classify(write("a.csv", "a,b,c\n1,2,3\n4,5,6\n")));
        assertEquals(FileClassifier.FileType.Tsv, FileClassifier.classify(write("a.tsv", "a\tb\n1\t2\n3\t4\n")));
        assertEquals(FileClassifier.FileType.OtherText, FileClassifier.classify(write("a.log", "just some text\nmore\n")));
        assertEquals(FileClassifier.FileType.Binary, FileClassifier.classify(write("a.bin", "ab\0\1cd")));
    }

    @Test
    public void fileUtilitiesMapAndSerialize() throws Exception {
        FileUtils utils = new FileUtilsImpl();
        File base = folder.getRoot();
        assertEquals(new File(base, "x/y.txt"), utils.resolveFile(base, "x/y.txt"));
        assertTrue(utils.fastFileExists(write("e.txt", "e")));

        RandomAccessFile raf = new RandomAccessFile(write("m.bin", "0123456789"), "r");
        // Three bytes are mapped from position 2, so the first byte read is '2'.
        MappedByteBuffer mapped = SaferFileChannelMap.map(raf.getChannel(), FileChannel.MapMode.READ_ONLY, 2, 3);
        assertEquals('2', mapped.get());
        raf.close();

        // An ArrayList goes through serialisation and back, and it compares equal to the
        // Arrays.asList by content.
        byte[] bytes = Serialize.objectToByteArray(new ArrayList<String>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), Serialize.byteArrayToObject(bytes));
    }
}
