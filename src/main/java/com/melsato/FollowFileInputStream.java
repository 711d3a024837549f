/*
 * Presents a growing file as an InputStream that waits for more data instead of ending. Reads go
 * to a stream opened by the supplied F1 function. Both public read overloads wrap their call in an
 * F0 and pass it to the synchronized read(F0) loop. On end of data, that loop waits latency
 * milliseconds, re-checks the file length, reopens the file if it shrank, and retries. close()
 * nulls the stream, which makes a waiting read return -1. main follows a file from a marker line
 * located by FileTail.
 */
package com.melsato;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Follows the end of an ever growing file, like tail -f.
 */
public final class FollowFileInputStream extends InputStream {

	private static final Log LOG = LogFactory.getLog(FollowFileInputStream.class);
	
	private final File file;
	/**
	 * Called once at construction and again each time truncation is detected; reading continues
	 * from wherever the returned stream starts.
	 */
	private final F1<File, InputStream> fInputStream;
	private InputStream inputStream;
	private final long latency;
	/**
	 * File length at the previous poll. Because it starts at 0, the first poll can never count as
	 * truncation.
	 */
	private long lastLength;
	
	/**
	 * Blocks until data arrives by polling the file. latency is the time to wait between successive polls.
	 */
	public FollowFileInputStream(long latency, F1<File, InputStream> fInputStream, long startPos, File file) {
		
		this.latency = latency;
		this.fInputStream = fInputStream;
		this.file = file;
		
		lastLength = 0;
		inputStream = fInputStream.call(file);
		try {
			// Positions the first stream at startPos. The constructor declares no checked
			// exceptions, so an IOException is rethrown unchecked.
			inputStream.skip(startPos);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Used by the two-argument constructor. An open failure becomes a RuntimeException wrapping
	 * the IOException, which read(F0) unwraps when it reopens after truncation.
	 */
	private static final F1<File, InputStream> defaultFInputStream = new F1<File, InputStream>(){
		public InputStream call(File file) {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};
	public FollowFileInputStream(long startPos, File file) {
		// Polls every 100 ms, since wait takes milliseconds.
		this(100, defaultFInputStream, startPos, file);
	}
	
	public static void main(String[] argv) throws IOException {
		final F1<File, InputStream> f = new F1<File, InputStream>() {
			public InputStream call(File file) {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		};
		
		final String fileName = "/Users/demo/Projects/454/Data/Tail Testing/test2.txt";
		final File file = new File("/Users/demo/Projects/454/Data/Tail Testing/test2.txt");
		
		Predicate<String> p = new Predicate<String>() {
			public boolean evaluate(String s) {
				return s.equals("MARK");
			}
		};
		
		Optional<Long> position = FileTail.findFromEnd(p, file);
		OptionalVisitor<Void, Long> visitor = new OptionalVisitor<Void, Long>(){
			public Void visitNone(None<Long> none) {
				System.err.println("Could not find marker");
				return null;
			}
			public Void visitSome(Some<Long> some) {
				try {
					// Follows from the position found for the marker, polling every 500 ms. Lines
					// print until the reader returns null, then the JVM exits.
					InputStream is = new TimeoutInputStream(15000, new FollowFileInputStream(500, f, some.object(), file));
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					
					String line = reader.readLine();
					while (line != null) {
						System.out.println(line);
						line = reader.readLine();
					}
					System.exit(0);
					return null;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		
		position.accept(visitor);
		
	}

	/**
	 * On end of data, waits and polls instead of returning -1; -1 comes back only on interrupt or
	 * once the stream is closed. A file shorter than last seen is treated as truncated and reopened
	 * from its start. The wait releases the lock, so close() need not wait for data.
	 */
	private synchronized int read(F0<Integer> readF) throws IOException {
		try {
			int readResult = readF.call();
			while (readResult == -1) {
				
				wait(latency);
				// close() sets the field to null while this thread waits, which is how a blocked
				// read learns to stop.
				if (inputStream == null) {
					return -1;
				}
				
				final long length = file.length();
				// Example: lastLength is 500 and length is now 120, so the file was cut. The old
				// stream's position may lie past the new end, so it is replaced.
				boolean truncated = length < lastLength;
				lastLength = length;
				
				if (truncated) {
					try {
						inputStream.close();
					} catch (IOException e) {
						LOG.warn("Got exception closing stream", e);
					}
					inputStream = fInputStream.call(file);
				}
				
				readResult = readF.call();
			}
			return readResult;
		} catch (InterruptedException e) {
			// Treat an interrupt as end of stream.
			return -1;
		} catch (RuntimeException e) {
			Throwable cause = e.getCause();
			// Undoes the wrapping done by the F0 and F1 implementations, so callers see the
			// original IOException that read declares.
			if (cause instanceof IOException) throw (IOException) cause;
			throw e;
		}
	}
	
	
	@Override
	public synchronized int available() throws IOException {
		// After close, reports 0 rather than using the null stream.
		return inputStream == null ? 0 : inputStream.available();
	}
	
	/**
	 * Closes the underlying input stream.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
	}
	
	@Override
	public int read() throws IOException {
		// The anonymous F0 reads the inputStream field on every call, so a retry after a reopen
		// uses the new stream.
		F0<Integer> f = new F0<Integer>() {
			public Integer call() {
				try {
					return inputStream.read();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		return read(f);
	}
	
	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		F0<Integer> f = new F0<Integer>(){
			public Integer call() {
				try {
					return inputStream.read(b, off, len);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		return read(f);
	}
}
