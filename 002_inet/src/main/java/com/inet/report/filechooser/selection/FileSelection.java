package com.inet.report.filechooser.selection;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection model in the UFC. All listener are informed about a change in the selection using this class.
 */
public class FileSelection
{
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and removeListener drops only one of those entries.
     */
    private List<SelectionListener> listeners = new ArrayList<SelectionListener>();

    private RootEntry folder;

    private FolderEntry node;

    private FileEntry[] files;

    /**
     * The default is 2. No range is checked here.
     */
    private int viewMode = 2;

    /**
     * Add a selection listener.
     *
     * @param listener the selection listener.
     */
    public void addListener( SelectionListener listener )
    {
        this.listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the selection listener.
     */
    public void removeListener( SelectionListener listener )
    {
        this.listeners.remove( listener );
    }

    /**
     * Sets the selection to a root and fires a selection event.
     * 
     * @param source The source that started this change
     * @param newFolder the root
     */
    public void fireFolderChanged( Object source, RootEntry newFolder )
    {
        // Changing the root clears the node but leaves the file selection as it was.
        this.folder = newFolder;
        this.node = null;
        SelectionEvent event = new SelectionEvent( source, newFolder );
        // Listeners are iterated directly, so adding or removing a listener from inside
        // onSelectionChanged throws ConcurrentModificationException.
        for( SelectionListener listener : listeners )
        {
            listener.onSelectionChanged( event );
        }
    }

    /**
     * Sets the selection to a node and fires a selection event. The selected files are reset if they do not belong to
     * the node.
     * 
     * @param source The source that started this change
     * @param newNode the node
     */
    public void fireNodeChanged( Object source, FolderEntry newNode )
    {
        this.node = newNode;

        // A null node always clears the files. Otherwise the files survive only if every file's
        // parent equals the new node, and an empty array survives unchanged.
        boolean reset = false;

        if( newNode == null )
        {
            reset = true;
        }
        else if( files != null )
        {
            for( FileEntry file : files )
            {
                // The test runs through newNode.equals, so a file with a null parent also causes a
                // reset.
                if( !newNode.equals( file.getParent() ) )
                {
                    reset = true;
                    break;
                }
            }
        }

        if( reset )
        {
            files = null;
        }

        // The event carries only the node. The file selection that remains is available through
        // getFiles.
        SelectionEvent event = new SelectionEvent( source, newNode );
        for( SelectionListener listener : listeners )
        {
            listener.onSelectionChanged( event );
        }
    }

    /**
     * Sets the selection to a node and files and fires a selection event.
     * 
     * @param source The source that started this change
     * @param selectedNode the node
     * @param selectedFiles the files
     */
    public void fireNodeAndFilesChanged( Object source, FolderEntry selectedNode, FileEntry... selectedFiles )
    {
        this.node = selectedNode;
        // Unlike fireNodeChanged, this does not check that the files belong to the node.
        this.files = selectedFiles;

        SelectionEvent event = new SelectionEvent( source, selectedNode );
        for( SelectionListener listener : listeners )
        {
            listener.onSelectionChanged( event );
        }
    }

    /**
     * Sets the selection to files and fires a selection event.
     * 
     * @param source The source that started this change
     * @param selectedFiles the files
     */
    public void fireFilesChanged( Object source, FileEntry... selectedFiles )
    {
        // The event and the field share the same array, so creating the event before the
        // assignment changes nothing. Folder and node stay as they are.
        SelectionEvent event = new SelectionEvent( source, selectedFiles );
        this.files = selectedFiles;
        for( SelectionListener listener : listeners )
        {
            listener.onSelectionChanged( event );
        }
    }

    /**
     * Returns the selected RootEntry
     * 
     * @return the selected RootEntry
     */
    public RootEntry getFolder()
    {
        return folder;
    }

    /**
     * Sets the selected RootEntry
     * 
     * @param folder the selected RootEntry
     */
    public void setFolder( RootEntry folder )
    {
        this.folder = folder;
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
        // None of the setters fire an event, so listeners learn nothing of these changes.
        this.files = files;
    }

    /**
     * Sets the view mode.
     * 
     * @param viewMode the view mode
     */
    public void setViewMode( int viewMode )
    {
        this.viewMode = viewMode;
    }

    /**
     * Gets active view mode.
     * @return the view mode
     */
    public int getViewMode()
    {
        return viewMode;
    }

}
