/*
 * Shared port and command names written before each value in the progress stream.
 */
package com.melsato;

public final class ProgressServerConstants {
  public static final int DEFAULT_PORT = 7733;
  public static final String PERCENT = "PERCENT";
  public static final String TEXT = "TEXT";
  public static final String FINISH = "FINISH";
}
