/*
 * Sends progress updates for one task: percent, text, then finish.
 */
package com.melsato;

public interface ProgressServerClient {

  public void setPercent(int percent);

  public void setText(String text);

  public void finish();

}
