/*
 * Reads a file's bytes from the last one back to the first through a RandomAccessFile. The
 * position starts at the file length captured at construction, and each read seeks just below it
 * and moves it down. Once the position reaches zero, reads return -1. Bytes appended after
 * construction are never reached. close closes the underlying file.
 */
package com.melsato;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class ReverseFileInputStream extends InputStream
{
  public ReverseFileInputStream (final File aFile) throws IOException
  {
    this (new RandomAccessFile (aFile, "r"));
  }

  public ReverseFileInputStream (final RandomAccessFile aRAF) throws IOException
  {
    m_nStartPosition = aRAF.length ();
    m_nPosition = m_nStartPosition;
    m_aRAF = aRAF;
  }

  private RandomAccessFile m_aRAF;
  private final long m_nStartPosition;
  private long m_nPosition;

  @Override
  public void close () throws IOException
  {
    m_aRAF.close ();
  }

  public long getStartPosition ()
  {
    return m_nStartPosition;
  }

  /**
   * Reads the byte before the current position, moving backwards through the file.
   */
  @Override
  public int read () throws IOException
  {
    if (m_nPosition > 0)
    {
      // Pre-decrement: for a three-byte file, position 3 reads index 2 first, then 1, then 0.
      m_aRAF.seek (--m_nPosition);
      return m_aRAF.read ();
    }
    return -1;
  }

  @Override
  public int read (final byte [] b, final int off, final int len) throws IOException
  {
    if (b == null)
      throw new NullPointerException ();
    if (off < 0 || len < 0 || off + len > b.length)
      throw new IndexOutOfBoundsException ();
    if (len == 0)
      return 0;
    if (m_nPosition == 0)
      return -1;

    // Example: with position 10 and len 4, file bytes 6 to 9 are read into b, then swapped into
    // the order 9, 8, 7, 6, and the position becomes 6.
    final int nLen = Math.min (len, (int) m_nPosition);
    m_nPosition -= nLen;
    try
    {
      m_aRAF.seek (m_nPosition);
      m_aRAF.readFully (b, off, nLen);

      int i = off;
      int j = off + nLen - 1;
      while (i < j)
      {
        // swap bytes for reverse direction
        final byte t = b[i];
        b[i] = b[j];
        b[j] = t;
        ++i;
        --j;
      }
    }
    catch (final IOException e)
    {
      // Restores the position so a failed read does not silently skip those bytes.
      m_nPosition += nLen;
      throw e;
    }
    return nLen;
  }

  // ////////////////////////////////////////////////////
  // additional methods introduced for this subclass
  // ////////////////////////////////////////////////////

  public long getPosition ()
  {
    try
    {
      return m_nPosition;
    }
    catch (final Exception e)
    {
      return -1;
    }
  }

  public long getLength ()
  {
    try
    {
      return m_aRAF.length ();
    }
    catch (final Exception e)
    {
      return -1;
    }
  }
}
