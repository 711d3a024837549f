/*
 * Receives progress for a single task: percent, text, completion, or error.
 */
package com.melsato;

public interface ProgressListener {

  public void progressUpdated(int percent);

  public void progressText(String text);

  public void finished();

  public void error(Exception e);

}
