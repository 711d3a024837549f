/*
 * Drives progress for a single task: start, percentage, text, finish or cancel.
 */
package com.melsato;

public interface ProgressModel {

  public void start(boolean cancelEnabled);

  public void setProgress(double percent);

  public void finish();

  public void cancel();

  public void setText(String text);

}
