package com.inet.report.filechooser.state;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;

/**
 * Holds a state of the UFC
 */
public class ViewState
{

    /**
     * Defaults to 0, while FileSelection starts its view mode at 2. This is a plain value holder
     * and fires nothing on change.
     */
    private int mode = 0;

    private FolderEntry node;

    private FileEntry[] files;

    /**
     * Gets active view mode.
     * @return the mode
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Set mode
     * @param mode the mode
     */
    public void setMode( int mode )
    {
        this.mode = mode;
    }

    /**
     * Returns the selected FolderEntry
     * 
     * @return the selected FolderEntry
     */
    public FolderEntry getNode()
    {
        return node;
    }

    /**
     * Sets the selected FolderEntry
     * 
     * @param node the selected FolderEntry
     */
    public void setNode( FolderEntry node )
    {
        this.node = node;
    }

    /**
     * Returns the selected FileEntries
     * 
     * @return the selected FileEntries
     */
    public FileEntry[] getFiles()
    {
        return files;
    }

    /**
     * Sets the selected FileEntries
     * 
     * @param files the selected FileEntries
     */
    public void setFiles( FileEntry[] files )
    {
        // The array is stored by reference, not copied.
        this.files = files;
    }

}
