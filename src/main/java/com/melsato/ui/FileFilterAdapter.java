package com.melsato.ui;

import com.melsato.Utilities;

import java.io.File;
import java.util.ArrayList;

/**
 * A class that adapts the javax.swing.FileFilter to allow user to add allowed file filters and give a description before filter can be handed to JFileChooser ui.
 * 
 */
public class FileFilterAdapter extends javax.swing.filechooser.FileFilter
{
	private String description;
	private ArrayList<String> extensionList = new ArrayList<String>();

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Directories always pass so the user can keep navigating, and an empty extension list accepts
	 * every file.
	 */
	public boolean accept(File file)
	{
		if (file.isDirectory())
		{
			return true; // automatically accept directories (so the user can navigate)
		}

		// see if the extension of the file is on the list of valid extensions
		for (Object extension : extensionList)
		{
			// Stored extensions are lower case, so a match needs Utilities.getExtension to return
			// the same case.
			if (Utilities.getExtension(file).equals(extension))
			{
				return true;
			}
		}

		// if there are no extensions on the filter, then anything is allowed
		if (extensionList.size() == 0)
		{
			return true;
		}

		return false; // not in the list, don't allow
	}

	public void addExtension(String extension) // allow the user to add
												// extensions that will be
												// accepted by the filter
	{
		// Duplicates are ignored, and a null extension throws here.
		extension = extension.toLowerCase(); // make lower case for comparisons
		if (!extensionList.contains(extension))
		{
			extensionList.add(extension);
		}
	}

}
