package com.inet.report.filechooser.model;

import java.util.List;

/**
 * The root entry of the driver, local or drive
 */
public interface RootEntry extends NodeEntry
{

    /**
     * @return a list of the root folders
     */
    public List<? extends FolderEntry> getRootFolders();

    /**
     * Refresh the root folders
     */
    public void refresh();

    /**
     * @return true if this entry is remote
     */
    public boolean isRemote();

}
