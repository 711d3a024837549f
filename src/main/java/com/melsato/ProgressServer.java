/*
 * Lifecycle of a progress server: start it, then shut it down.
 */
package com.melsato;

public interface ProgressServer {

  public void start();

  public void shutDown();

}
