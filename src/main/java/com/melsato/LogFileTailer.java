package com.melsato;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of a UNIX like tail functionality.  This tails a log file and
 * notifies interested parties when new lines appear.
 * 
 */
public class LogFileTailer implements Runnable {
  private final Log log = LogFactory.getLog(getClass());
  private final File logFile;
  private final Collection<LogFileListener> listeners = new HashSet<LogFileListener>(5);
  private long sampleInterval = 5000L;
  /**
   * A negative value means start at the end of the file. It must be set before run starts to take
   * effect.
   */
  private long startAt = -1L;

  private volatile boolean tailing = true;

  private List<String> lines = new ArrayList<String>();

  /**
   * Creates a new instance of LogFileTailer
   */
  public LogFileTailer(File logFile, long sampleInterval) {
    this.logFile = logFile;
    this.sampleInterval = sampleInterval;
  }

  /**
   * Adds the LogFileTailerListener for notification about new log file lines.
   */
  public void addLogFileTailerListener(LogFileListener l) {
    listeners.add(l);
  }

  /**
   * Removes the LogFileTailerListener.
   */
  public void removeLogFileTailerListener(LogFileListener l) {
    listeners.remove(l);
  }

  /**
   * Gets all lines that have been read
   */
  public List<String> getLines() {
    // Swaps in a fresh buffer under the lock. The caller owns the returned list, which holds every
    // line fired since the previous call.
    synchronized (this) {
      List<String> l = lines;
      lines = new ArrayList<String>();
      return l;
    }
  }

  /**
   * Fires a log file event to all listeners.
   */
  protected void fireNewLogFileLine(String line) {
    // Each line is buffered for getLines as well as passed to the listeners.
    synchronized (this) {
      lines.add(line);
    }
    for (LogFileListener l : listeners) {
      l.newLogFileLine(line);
    }
  }

  public void stopTailing() {
    // The loop checks this flag once per sample, so stopping can take up to sampleInterval to take
    // effect.
    this.tailing = false;
  }

  @Override
  public void run() {
    // Start from the offset given to setStartAt when it is zero or more; otherwise start at the
    // current end of file, so only lines appended after this point are reported.
    long filePointer = startAt >= 0 ? startAt : logFile.length();
    RandomAccessFile file;
    try {
      file = new RandomAccessFile(logFile, "r");
    } catch (FileNotFoundException e) {
      log.error(e.getMessage(), e);
      return;
    }
    // The flag starts true, so a stop requested before the file opens is kept. If opening fails,
    // run returns and the flag keeps its earlier value.

    try {
      while (tailing) {
        long fileLength = logFile.length();
        if (fileLength < filePointer) {
          // Log file must have been rotated or deleted;
          // reopen the file and reset the file pointer
          new FileUtilsImpl().close(file);
          file = new RandomAccessFile(logFile, "r");
          filePointer = 0;
        }

        if (fileLength > filePointer) {
          // There is data to read
          file.seek(filePointer);
          // RandomAccessFile.readLine turns each byte into one char, so multi-byte characters are
          // not decoded.
          String line = file.readLine();
          while (line != null) {
            fireNewLogFileLine(line);
            line = file.readLine();
          }
          // A final line with no terminator is delivered as it stands, and the pointer moves past
          // it.
          filePointer = file.getFilePointer();
        }

        // Sleep for the specified interval
        Thread.sleep(sampleInterval);
      }
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    } catch (InterruptedException e) {
      log.error(e.getMessage(), e);
    } finally {
      // Closes the file on every exit: a stop, an I/O error or an interrupt.
      new FileUtilsImpl().close(file);
    }
  }

  public void setStartAt(long startAt) {
    this.startAt = startAt;
  }

  /**
   * @param processAfter boundary test; processing stops at the first line it
   *          accepts
   * @param callback evaluates the lines collected so far
   * @return T
   */
  public <T> T processTail(Predicate<String> processAfter, ProcessTailCallback<T> callback) throws IOException {
    // Reads the file backwards from its end. Processing stops at the first line accepted by
    // processAfter, when the callback returns Some, or when the start of the file is reached. An
    // empty file goes straight to noLines.
    OptionalUtils optionalUtils = new OptionalUtilsImpl();
    ReverseFileInputStream revFIS = new ReverseFileInputStream(this.logFile);
    InputStreamReader isr = new InputStreamReader(revFIS);
    BufferedReader reader = new BufferedReader(isr);
    try {
    String line = FileTail.reverseReadFirstLine(reader);

    if (line == null) {
      log.info("processTail no lines");
      return callback.noLines();
    }

    List<String> lines = new LinkedList<String>();
    boolean hitBoundary = false;
    // going to process until we find boundary
    boolean isDone = false;
    Optional<T> result = new NoneImpl<T>();

    while (line != null && !isDone) {

      // Lines arrive newest first, so inserting at the front keeps the list in file order. A
      // LinkedList makes this insertion cheap.
      lines.add(0, line);
      // A boundary line is included in the list, but callback.evaluate is never called with it.
      if (processAfter.evaluate(line)) {
        log.info("processTail atfer evaluate true:" + line);
        hitBoundary = true;
        isDone = true;
      } else {
        result = callback.evaluate(lines);

        if (optionalUtils.isSome(result)) {
          log.info(" processTail - callback result done:" + line + ":" + lines.size());
          isDone = true;
        } else {
          line = FileTail.reverseReadLine(reader);
        }
      }
    }
    log.debug(" processTail - while done lines:" + lines.size());

    final boolean finalHitBoundary = hitBoundary;
    final ProcessTailCallback<T> callback2 = callback;
    final List<String> lines2 = lines;
    OptionalVisitor<T, T> visitor = new OptionalVisitor<T, T>() {

      @Override
      public T visitNone(None<T> none) {
        // With no Some result, the outcome depends on why the scan ended: hitBoundary for an
        // accepted line, hitStart for reaching the top of the file.
        return finalHitBoundary ? callback2.hitBoundary(lines2) : callback2.hitStart(lines2);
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
}
