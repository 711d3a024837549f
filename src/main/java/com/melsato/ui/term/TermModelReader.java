package com.melsato.ui.term;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Reader class - models an input stream.
 */
public final class TermModelReader extends Reader {

	private static final Log LOG = LogFactory.getLog(TermModelReader.class);

	/**
	 * Copies the first len characters of builder into cbuf from off. The caller keeps len within
	 * both lengths.
	 */
	private static void copy(StringBuilder builder, char[] cbuf, int off, int len) {
		for (int i = 0, j = off; i < len; i++, j++) {
			cbuf[j] = builder.charAt(i);
		}
	}

	/*
	 * Our model.
	 */
	private final TermModel model;
	private boolean closed;
	private final StringBuilder buffer;

	/*
	 * Our listener.
	 */
	private final class MyTermModelListener extends TermModelAdapter {
		@Override
		public void userInputLine(String line) {
			handleLine(line);
		}
	}
	private final TermModelListener modelListener;

	public TermModelReader(TermModel model) {
		this.model = model;
		this.closed = false;
		this.buffer = new StringBuilder();
		this.modelListener = new MyTermModelListener();
		this.model.addListener(modelListener);
	}

	/**
	 * Runs on the thread that committed the line. notify wakes a reader blocked in blockForData.
	 */
	private void handleLine(String line) {
		synchronized(buffer) {
			buffer.append(line);
			buffer.notify();
		}
	}

	/**
	 * Returns only once at least one character is buffered. Interrupts are logged and ignored, so
	 * only new data ends the wait.
	 */
	private void blockForData() {
		synchronized(buffer) {
			while (buffer.length() == 0 && !closed) {
				try {
					buffer.wait();
				} catch (InterruptedException e) {
					// Log and keep waiting
					LOG.warn("Unexpected interruption", e);
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		// Remove listener
		closed = true;
		// After close, committed lines are no longer received.
		model.removeListener(modelListener);
		synchronized(buffer) {
			buffer.delete(0, buffer.length());
			// Wakes a reader blocked in blockForData, which then reports the end of the stream.
			buffer.notifyAll();
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (closed) { throw new IOException("Reader already closed"); }
		// Pseudocode:
		//  - Figure out how much characters are available
		//  - Figure out which of these we wish to read (min (available, length))
		//  - Read those
		//  - Remove what we read from the buffer
		//  - Return what we read
		blockForData();
		if (closed) {
			return -1;
		}
		// Returns what is buffered, up to len. blockForData means this is never 0 when len > 0.
		synchronized(buffer) {
			int readLen = Math.min(len, buffer.length());
			copy(buffer, cbuf, off, readLen);
			buffer.delete(0, readLen);
			return readLen;
		}
	}
}
