package com.melsato;

import java.io.Reader;

/**
 *
 * Base class for Reader implementations that track line numbers and position within
 * a stream.
 *
 */
public abstract class AccountingReader extends Reader {
  /**
   * Name, line and column let error messages point to where in a source reading stopped.
   */
  public abstract String getName();
  public abstract int getLine();
  public abstract int getCharInLine();
}
