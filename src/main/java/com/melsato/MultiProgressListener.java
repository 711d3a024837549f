/*
 * Callbacks for progress on several tasks at once, each event naming its task by a key object.
 */
package com.melsato;

public interface MultiProgressListener {

  public void started(Object key);

  public void progressUpdated(Object key, double progress);

  public void textUpdated(Object key, String text);

  public void finished(Object key);

  public void canceled(Object key);

}
