package com.melsato;

import java.io.IOException;
import java.io.Reader;

/**
 *  A simple decorator that keeps track of the name, line number and char position
 *  of the wrapped reader, to help with interpreting various kinds of errors.
 */
public final class AccountingReaderImpl extends AccountingReader {
  private final String _name;
  private final Reader _delegate;
  private int _line;
  private int _charInLine;

  public AccountingReaderImpl(String name, Reader delegate) {
    _name = name;
    _delegate = delegate;
    // Lines count from 0. Only '\n' advances the line, so a lone '\r' does not.
    _line = 0;
    _charInLine = 0;
  }

  public void close() throws IOException {
    _delegate.close();
  }

  public int read(char cbuf[], int off, int len) throws IOException {
    int result = _delegate.read(cbuf, off, len);
    // End of stream leaves the position unchanged.
    if (result == -1) return result;

    // A newline resets the column and is then counted as column 1 of the new line. For example,
    // after reading "ab\nc", line is 1 and charInLine is 2.
    for (int i = 0; i < result; i++) {
      if (cbuf[off + i] == '\n') {
        _line++;
        _charInLine = 0;
      }
      _charInLine++;
    }
    return result;
  }

  /**
   * Name identifying the source this reader reads from.
   */
  @Override
  public String getName() {
    return _name;
  }

  @Override
  public int getLine() {
    return _line;
  }

  @Override
  public int getCharInLine() {
    return _charInLine;
  }
}
