package com.inet.report.filechooser.model;

/**
 * This is the base interface for all nodes that in the tree hierarchy can have a parent as well a child
 */
public interface FsEntry extends NodeEntry
{

    /**
     * Return the name of the node without any parent path
     *
     * @return the internal name of the node
     */
    String getName();

    /**
     * @return The parent of this entry
     */
    FolderEntry getParent();

    /**
     * Get the repository for this entry
     *
     * @return the repository
     */
    RootEntry getRepository();

    /**
     * @return the title of this entry
     */
    String getTitle();

    /**
     * @return the path to this entry
     */
    String getPath();
}
