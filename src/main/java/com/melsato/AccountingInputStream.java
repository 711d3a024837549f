package com.melsato;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream decorator that counts the number of bytes read or skipped
 * through it.
 */
public final class AccountingInputStream extends InputStream {
  /**
   * Counts bytes both read and skipped. The total is never reduced, even by reset().
   */
  private final InputStream m_delegate;
  private long m_bytesRead;

  /**
   * Constructs an AccountingInputStream wrapping the supplied input stream.
   *
   * @param delegate  the stream to wrap
   */
  public AccountingInputStream(InputStream delegate) {
    m_delegate = delegate;
    m_bytesRead = 0;
  }

  private int intRecordAndReturn(int i) {
    // Clamping at zero keeps the -1 end-of-stream result from lowering the total. A zero-byte skip
    // adds nothing.
    m_bytesRead += Math.max(i, 0);
    return i;
  }

  private long longRecordAndReturn(long l) {
    m_bytesRead += Math.max(l, 0);
    return l;
  }

  /**
   * @see java.io.InputStream#available()
   */
  public int available() throws IOException {
    return m_delegate.available();
  }

  /**
   * @see java.io.InputStream#close()
   */
  public void close() throws IOException {
    m_delegate.close();
  }

  /**
   * @return the number of bytes read or skipped so far
   */
  public long getBytesRead() {
    return m_bytesRead;
  }

  /**
   * @see java.io.InputStream#mark(int)
   */
  public void mark(int readlimit) {
    m_delegate.mark(readlimit);
  }

  /**
   * @see java.io.InputStream#markSupported()
   */
  public boolean markSupported() {
    return m_delegate.markSupported();
  }

  /**
   * Read a single byte from the stream.
   *
   * @throws IOException  if an I/O error has occurred
   */
  public int read() throws IOException {
    int c = m_delegate.read();
    if (c == -1) {
      return -1;
    }
    // Only a real byte is counted. The -1 end marker is returned without touching the total.
    m_bytesRead++;
    return c;
  }

  /**
   * @see java.io.InputStream#read(byte[])
   */
  public int read(byte b[]) throws IOException {
    // Calls the delegate directly rather than this.read(b, 0, len), so each byte is counted once,
    // not twice.
    return intRecordAndReturn(m_delegate.read(b));
  }

  /**
   * @see java.io.InputStream#read(byte[], int, int)
   */
  public int read(byte b[], int off, int len) throws IOException {
    return intRecordAndReturn(m_delegate.read(b, off, len));
  }

  /**
   * @see java.io.InputStream#reset()
   */
  public void reset() throws IOException {
    // The count is not rewound, so bytes read again after reset() are counted again.
    m_delegate.reset();
  }

  /**
   * @see java.io.InputStream#skip(long)
   */
  public long skip(long n) throws IOException {
    return longRecordAndReturn(m_delegate.skip(n));
  }

  /**
   * @return Returns whatever the class that is wrapped by this InputStream returns for
   *         its {@link #toString()} method.  Object identity as returned by {@link Object#toString()} is not
   *         returned from this method.
   */
  public String toString() {
    return m_delegate.toString();
  }
}
