/*
 * Copies the given plugins in the collection's order into a copy-on-write list. An empty
 * collection fails the assertion when assertions are enabled.
 */
package com.melsato.collections.registry;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PluginRegistry<T> {
  private final List<T> pluginRegistry;

  protected PluginRegistry(Collection<T> toRegister) {
    assert !toRegister.isEmpty() : "unexpected: plugin registry is empty.";
    pluginRegistry = new CopyOnWriteArrayList<T>(toRegister);
  }

  // returns a thread-safe list.
  public List<T> getRegisteredPlugins() {
    return pluginRegistry;
  }
}
