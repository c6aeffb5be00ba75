/*
 * Deletes the files currently in the selection after the user confirms, then refreshes the view of
 * the folder they came from. actionPerformed reads the selected files and passes runWithLock a
 * callback whose call() runs deleteFiles. That method returns the folder to refresh, or null when
 * the user declines, and onSuccess hands it to handleDeleted. For a folder that is a search result
 * the search is run again through the search action; for any other folder the tree structure is
 * told that the folder's reports changed. One file and several files take separate paths, and only
 * the path for several files shows progress, checks for cancel and lets the user stop after a
 * failed deletion.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchPanel.SearchResultSource;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.CopyErrorHandler;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DeleteFileAction extends AbstractAction
{
    /**
     * Source of the files to delete and of the folder that is refreshed afterwards.
     */
    private FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Holder of the search action, used only when the affected folder is a search result, so the
     * search is repeated instead of a folder being reloaded.
     */
    private final FileActions searchAction;

    /**
     * Creates a new instance of DeleteFileAction.
     *
     * @param selection the file selection
     * @param treeStructure the folder tree structure
     * @param searchAction search action model to refresh search results
     */
    public DeleteFileAction( FileSelection selection, TreeStructure treeStructure, FileActions searchAction )
    {
        this.selection = selection;
        this.treeStructure = treeStructure;
        this.searchAction = searchAction;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.AbstractAction#getValue(java.lang.String)
     */
    @Override
    public Object getValue( String key )
    {
        // Display properties are computed on each request rather than stored in the action; keys
        // not handled here fall back to the values kept by AbstractAction.
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.deleteFile.name" );
        }
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.deleteFile.tooltip" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "delete_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            // The Delete key with no modifiers.
            return KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        }
        return super.getValue( key );
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        // The files are captured once here, so the deletion works on the selection as it was when
        // the action fired, even if the selection changes while the dialogs are open.
        final FileEntry[] files = selection.getFiles();
        // With nothing selected there is no dialog and no asynchronous work.
        if( files == null || files.length == 0 )
        {
            return;
        }

        // initialize the parent of all messages
        final Component parent = FileChooserIcons.resolveOwner( evt.getSource() );

        // delegate delete to async
        FileChooserIcons.runWithLock( parent, new AsyncCallback<FolderEntry, Void>()
        {
            @Override
            public void onFailure( Throwable cause )
            {
                cause.printStackTrace();
                JOptionPane.showMessageDialog( parent, cause.getMessage(), Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
            }

            @Override
            public void onSuccess( FolderEntry root )
            {
                handleDeleted( root );
            }

            // Null means there is nothing to refresh, for example after the user declined the
            // confirmation. A search result folder is not reloaded like a plain folder; the search
            // is repeated with an event whose source carries the result and the dialog owner.
            public void handleDeleted( FolderEntry root )
            {
                if( root != null )
                {
                    if( root instanceof SearchResult2 )
                    {
                        SearchResult2 searchResult = (SearchResult2)root;

                        searchAction.getSearchAction().actionPerformed( new ActionEvent( new SearchResultSource( searchResult, parent ), 0, null ) );
                    }
                    else
                    {
                        treeStructure.fireNodeChanged( this, root, root.getReports().toArray( new FileEntry[0] ) );
                    }
                }
            }

            @Override
            public FolderEntry call() throws Exception
            {
                return deleteFiles();
            }

            public FolderEntry deleteFiles() throws Exception
            {
                setMessage( Messages.get( "action.deleteFile.head" ) );
                // When a property change reports CANCEL as the old state, the view of the selected
                // folder is refreshed, so files deleted before the cancel disappear from it.
                addPropertyChangeListener( new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        if( AsyncWorker.State.CANCEL == evt.getOldValue() )
                        {
                            handleDeleted( selection.getNode() );
                        }
                    }
                } );

                // Several files get one confirmation for all of them, then a determinate progress
                // bar and per-file error handling; a single file takes the simpler branch below.
                if( files.length != 1 )
                {
                    CopyErrorHandler errorHandler = new CopyErrorHandler( parent );
                    // ask user to validate the deletion
                    int result = JOptionPane.showConfirmDialog( parent, Messages.get( "action.deleteFile.text" ), //$NON-NLS-1$
                                                                Messages.get( "action.deleteFile.head" ), JOptionPane.YES_NO_OPTION );
                    if( result != JOptionPane.YES_OPTION )
                    {
                        return null;
                    }

                    setType( AsyncWorker.Type.DETERMINATE );
                    // The range runs from 0 to the number of files and starts at 0. With three
                    // files the value becomes 1, 2 and 3 as each file is reached, whether or not
                    // that file still exists.
                    final DefaultBoundedRangeModel progressModel = new DefaultBoundedRangeModel( 0, 0, 0, files.length );
                    setProgressModel( progressModel );

                    for( final FileEntry file : files )
                    {
                        // Checked before each file, so a cancel stops the loop before the next
                        // deletion; files already deleted stay deleted.
                        if( isCancelled() )
                        {
                            break;
                        }
                        progressModel.setValue( progressModel.getValue() + 1 );
                        // Files that no longer exist are skipped without a message but still count
                        // toward progress.
                        if( file.exists() )
                        {
                            if( !file.delete() )
                            {
                                // A true answer from the error handler ends the loop and leaves
                                // the remaining files untouched; otherwise the loop goes on with
                                // the next file.
                                if( errorHandler.askIgnoreError( Messages.formatSingle( "action.deleteFile.error.notDeletable", //$NON-NLS-1$
                                                                 file.getDisplayName() ) ) )
                                {
                                    // Cancel
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    FileEntry file = files[0];
                    // A null entry skips the dialog and falls through to refreshing the selected
                    // folder.
                    if( file != null )
                    {
                        int result = JOptionPane.showConfirmDialog( parent, Messages.get( "action.deleteFile.text" ), //$NON-NLS-1$
                                                                    Messages.get( "action.deleteFile.head" ), JOptionPane.YES_NO_OPTION );
                        if( result == JOptionPane.YES_OPTION )
                        {
                            if( file.exists() )
                            {
                                if( !file.delete() )
                                {
                                    // A failed single deletion is only reported; the folder is
                                    // still returned for refresh below.
                                    JOptionPane.showMessageDialog( parent, Messages.formatSingle( "action.deleteFile.error.notDeletable", //$NON-NLS-1$
                                                                                       file.getDisplayName() ),
                                                                   Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                                }
                            }
                            else
                            {
                                // The file was already gone, so the folder is returned for refresh
                                // without deleting anything.
                                return selection.getNode();
                            }
                        }
                        else
                        {
                            return null;
                        }
                    }
                }
                // Reached after the loop over several files, whether it ran to the end, was
                // cancelled or stopped on an error, and after a single file was deleted or failed
                // to delete.
                return selection.getNode();
            }
        } );
    }
}
