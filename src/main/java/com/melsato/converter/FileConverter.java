/*
 * Binds a File-valued subject to text that shows either the file's name or its full path. Null
 * converts to an empty string. Setting text builds a new File, and in Name mode the current parent
 * directory is kept.
 */
package com.melsato.converter;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.io.File;

/**
 * Format java.io.File objects as strings.
 * {@code FileConverter.Type.Name} returns the filename minus the path.
 * {@code FileConverter.Type.Path} returns the full path.
 */
public class FileConverter extends AbstractConverter {
  public enum Type {
    Name,
    Path
  }

  private final Type type;

  public FileConverter(ValueModel subject, Type type) {
    super(subject);
    this.type = type;
  }

  public Object convertFromSubject(Object object) {
    if (object == null)
      return "";
    File file = (File)object;
    switch (type) {
    case Name:
      return file.getName();
    case Path:
      return file.getPath();

    default:
      return String.valueOf(object);
    }
  }

  public void setValue(Object object) {
    String path = object.toString();

    switch (type) {
    case Name:
      File subjectfile = (File)subject.getValue();
      // Example: with subject "/data/a.csv", text "b.csv" gives "/data/b.csv". With no current
      // file or no parent, the File is built from the text alone.
      subject.setValue(new File(subjectfile == null ? null : subjectfile.getParent(), path));
      break;

    case Path:
      subject.setValue(new File(path));
      break;
    }
  }
}
