package com.inet.report.filechooser.structure;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The structure model. On change all listeners are informed.
 */
public class TreeStructure
{

    /**
     * Listeners stay registered for the life of this structure, because this class offers only
     * adding.
     */
    private List<StructureListener> listeners = new ArrayList<StructureListener>();

    /**
     * Add a structure listener.
     *
     * @param listener the structure listener.
     */
    public void addListener( StructureListener listener )
    {
        this.listeners.add( listener );
    }

    /**
     * Informs all listeners that the folder has changed.
     * 
     * @param source The source that started this change
     * @param newFolder the new folder
     */
    public void fireFolderChanged( Object source, RootEntry newFolder )
    {
        for( StructureListener listener : listeners )
        {
            listener.onFolderChanged( source, newFolder );
        }
    }

    /**
     * Refreshes the node, if any, and informs all listeners that the node with files has changed.
     * 
     * @param source The source that started this change
     * @param newNode The node that has change
     * @param newFiles The files in the node that has change
     */
    public void fireNodeChanged( Object source, FolderEntry newNode, FileEntry... newFiles )
    {
        // The refresh runs before any listener is called, so listeners see the refreshed node. A
        // null node skips the refresh, but listeners are still called with null.
        if( newNode != null )
        {
            newNode.refresh();
        }
        for( StructureListener listener : listeners )
        {
            listener.onNodeChanged( source, newNode, newFiles );
        }
    }
}
