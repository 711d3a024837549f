/*
 * A file chooser that, when the user approves a directory it can enter, opens that directory
 * instead of returning it as the selection. The constructors only pass their arguments on to
 * IconFileChooserHack.
 */
package com.melsato.ui;

import com.melsato.rochesynth.IconFileChooserHack;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class FffFileChooser extends IconFileChooserHack
{

	private static final long serialVersionUID = 8304819075636576537L;

	public FffFileChooser(File currentDirectory)
    {
        super(currentDirectory);
    }    

    public FffFileChooser(File currentDirectory, FileSystemView fsv)
    {
        super(currentDirectory, fsv);
    }

    public FffFileChooser(FileSystemView fsv)
    {
        super(fsv);
    }

    public FffFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }

    public FffFileChooser(String currentDirectoryPath, FileSystemView fsv)
    {
        super(currentDirectoryPath, fsv);
    }
    
    /**
     * Walks from the file's parent up to the root; any parent the chooser cannot traverse makes
     * the whole check false.
     */
    private boolean areAncestorsTraversable(File file)
    {
        File parent = file.getParentFile();
        while (parent != null)
        {
            if (isTraversable(parent) == false)
            {
                return false;
            }
            parent = parent.getParentFile();
        }
        return true;
    }
    
    /**
     * Clearing the name field stops the directory's name from staying there after moving in; this
     * is done only for Basic-derived UIs, which provide setFileName.
     */
    private void navigateTo(File directory)
    {
        setCurrentDirectory(directory);
        FileChooserUI ui = getUI();
        if (ui instanceof BasicFileChooserUI)
        {
            BasicFileChooserUI basicUi = (BasicFileChooserUI)ui;
            basicUi.setFileName("");
        }
    }
    
    @Override
    public void approveSelection()
    {
        File file = getSelectedFile();
        // The file goes to super.approveSelection, ending the dialog, unless it and every ancestor
        // are traversable; a directory such as /home/user with traversable parents is opened
        // instead.
        if (isTraversable(file) && areAncestorsTraversable(file))
        {
            navigateTo(file);
        }
        else
        {
            super.approveSelection();
        }
    }
}
