package com.melsato;

import java.util.Collection;

/**
 * Keeps progress, text and the cancel flag separately for each key, and reports changes to the
 * registered listeners.
 */
public interface MultiProgressModel {

  /**
   * @return a new collection that matches the keys
   */
  public Collection<Object> getKeys();

  public boolean isKeyActive(Object key);

  /**
   * Fires a start event for the given key
   */
  public void start(Object key, boolean cancelEnabled);

  /**
   * Same as start, but also sets an initial text.
   */
  public void start(Object key, boolean cancelEnabled, String text);

  public boolean getCancelEnabled(Object key);

  public double getProgress(Object key);

  public void setProgress(Object key, double progress);

  public void finish(Object key);

  public void cancel(Object key);

  public String getText(Object key);

  public void setText(Object key, String text);

  public void addMultiProgressListener(MultiProgressListener listener);

  public void removeMultiProgressListener(MultiProgressListener listener);

}
