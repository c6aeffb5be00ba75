package com.inet.report.filechooser.structure;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

/**
 * The listener to changes of the folder structure, for example after a folder was created, renamed or deleted.
 */
public interface StructureListener
{

    /**
     * The folders of a root have changed.
     *
     * @param source the object that caused the change
     * @param root the changed root
     */
    void onFolderChanged( Object source, RootEntry root );

    /**
     * A folder or the files in it have changed.
     *
     * @param source the object that caused the change
     * @param node the changed folder
     * @param files the changed files of the folder, can be empty
     */
    void onNodeChanged( Object source, FolderEntry node, FileEntry... files );

}
