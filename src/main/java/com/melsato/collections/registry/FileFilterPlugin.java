/*
 * A Swing file filter, which also implements Closure<Writer>, describing one output type by a type
 * name and a set of file extensions. The constructor builds the chooser label once from the type
 * name and the extensions in the set's iteration order. accept passes directories and any file
 * whose lower-cased name ends with one of the extensions. The usage mode, which starts as both
 * command line and GUI, and a target output file are mutable settings kept for callers.
 */
package com.melsato.collections.registry;

import com.melsato.Closure;

import java.io.File;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public abstract class FileFilterPlugin extends FileFilter
    implements Closure<Writer> {
  public enum UsagePlurality {
    cliOnly("cliOnly"),
    guiOnly("guiOnly"),
    bothCliAndGUI("bothCliAndGui");

    private final String nameFromStringBundle;

    private UsagePlurality(String name) {
      nameFromStringBundle = name;
    }

    public String toString() {
      return nameFromStringBundle;
    }
  }

  private static final String EXTENSION_SEPARATOR = "; ";

  private final String typeStr;
  private final String preferredFileExtension;
  private final Set<String> acceptableFileExtensions;
  private final String fileFilterLabel;
  private File targetOutputFile;
  private UsagePlurality usagePlurality;

  protected FileFilterPlugin(String typeStr, String preferredFileExtension,
      Set<String> acceptableFileExtensions) {
    // The assertion requires the preferred extension to be the first element the set iterates, so
    // the set's iteration order matters. An empty set fails it at contains, before toArray is
    // indexed. With assertions disabled, nothing is checked.
    assert acceptableFileExtensions.contains(preferredFileExtension) &&
    acceptableFileExtensions.toArray()[0].equals(preferredFileExtension) :
    "acceptableFileExtensions must list preferredFileExtension in the first position for" +
    " fileFilterPlugin " + typeStr + ".";
    this.typeStr = typeStr;
    this.preferredFileExtension = preferredFileExtension;
    this.acceptableFileExtensions = acceptableFileExtensions;
    // The '*' is prefixed with no dot, so type "CSV" with extensions ".csv" then ".txt" yields the
    // label "CSV (*.csv; *.txt)".
    Iterator<String> extensionIterator = acceptableFileExtensions.iterator();
    StringBuilder sb = new StringBuilder(typeStr);
    sb.append(" (");
    while (extensionIterator.hasNext()) {
      sb.append('*').append(extensionIterator.next());
      if (extensionIterator.hasNext()) {
        sb.append(EXTENSION_SEPARATOR);
      }
    }
    sb.append(')');
    this.fileFilterLabel = sb.toString();
    this.usagePlurality = UsagePlurality.bothCliAndGUI;
  }

  public void setUsagePlurality(UsagePlurality usagePlurality) {
    this.usagePlurality = usagePlurality;
  }

  public UsagePlurality getUsagePlurality() {
    return usagePlurality;
  }

  /**
   * Directories always pass, so the chooser can still navigate into folders.
   */
  public boolean accept(File f) {
    return f.isDirectory() || hasAcceptableFileExtention(f);
  }

  public String getDescription() {
    return fileFilterLabel;
  }

  /**
   * Only the file name is lower-cased, so extensions must be stored in lower case to match. For
   * example, "Data.CSV" becomes "data.csv" and matches ".csv".
   */
  public boolean hasAcceptableFileExtention(File fileName) {
    String fName = fileName.getName().toLowerCase();
    for (String ext : getAcceptableFileExtensions()) {
      if (fName.endsWith(ext)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A read-only view over the set passed to the constructor, which was not copied, so later
   * changes to that set still show through.
   */
  public Set<String> getAcceptableFileExtensions() {
    return Collections.unmodifiableSet(acceptableFileExtensions);
  }

  public String getPreferredFileExtension() {
    return preferredFileExtension;
  }

  public String getTypeAsStr() {
    return typeStr;
  }

  public void setTargetOutputFile(File outputFile) {
    targetOutputFile = outputFile;
  }

  public File getTargetOutputFile() {
    return targetOutputFile;
  }
}
