package com.inet.report.filechooser.selection;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

/**
 * The event object passed when a selection change happens
 */
public class SelectionEvent
{
    private RootEntry folder;

    private FolderEntry node;

    private FileEntry[] files;

    /**
     * 0 means a root folder, 1 a node and 2 files. Each constructor sets only the matching field,
     * so the other two stay null.
     */
    private int kind = 0;

    private final Object source;

    /**
     * Initialize the event
     * 
     * @param source The object that is the cause of this change.
     * @param entry The selected folder
     */
    public SelectionEvent( Object source, RootEntry entry )
    {
        this.kind = 0;
        this.folder = entry;
        this.source = source;
    }

    /**
     * Initialize the event
     * 
     * @param source The object that is the cause of this change.
     * @param node The selected node
     */
    public SelectionEvent( Object source, FolderEntry node )
    {
        this.kind = 1;
        this.node = node;
        this.source = source;
    }

    /**
     * Initialize the event
     * 
     * @param source The object that is the cause of this change.
     * @param files The selected files
     */
    public SelectionEvent( Object source, FileEntry... files )
    {
        // A call with no file arguments gives an empty array, not null.
        this.kind = 2;
        // The array is kept by reference, so later changes by the caller show through getFiles.
        this.files = files;
        this.source = source;
    }

    /**
     * Kind can be 1 (Node), 2(Files) or zero (Folder)
     * 
     * @return value of kind
     */
    public int getKind()
    {
        return kind;
    }

    /**
     * Returns the files
     * 
     * @return the files
     */
    public FileEntry[] getFiles()
    {
        return files;
    }

    /**
     * Returns the source
     * 
     * @return the source
     */
    public Object getSource()
    {
        return source;
    }
}
