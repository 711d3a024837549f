/*
 * A list of files that subclasses load from and save to a store through read and write.
 */
package com.melsato.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class RecentFiles extends ArrayList<File> {
  public abstract List<File> read();

  public abstract void write(List<File> files);
}
