package com.inet.report.filechooser.directorytree;

/**
 * Listener which is notified when the directory tree has to be refreshed
 */
public interface DirectoryTreeListener {


    /**
     * Refresh the tree.
     */
    public void refresh();

}
