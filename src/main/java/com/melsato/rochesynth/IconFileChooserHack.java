/*
 * Subclasses JFileChooser with constructors that pass their arguments unchanged to the matching
 * JFileChooser constructors, adding no behaviour.
 */
package com.melsato.rochesynth;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * The file chooser that the look and feel's choosers derive from.
 */
public class IconFileChooserHack extends JFileChooser {

	/**
	 * JFileChooser is Serializable, so the serialized form's version is fixed here.
	 */
	private static final long serialVersionUID = 1L;

	public IconFileChooserHack(File currentDirectory) {
		super(currentDirectory);
	}

	public IconFileChooserHack(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
	}

	public IconFileChooserHack(FileSystemView fsv) {
		super(fsv);
	}

	public IconFileChooserHack(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public IconFileChooserHack(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
	}
}
