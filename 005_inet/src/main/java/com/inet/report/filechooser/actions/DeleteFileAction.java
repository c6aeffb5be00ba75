/*
 * Deletes the selected files after the user confirms, then refreshes the view of the folder they
 * were in. actionPerformed reads the selection and builds an AsyncCallback whose execute asks for
 * confirmation, performs the deletes and returns the selected folder, which onSuccess passes to
 * handleResult. One file and several files take separate paths: several files get a determinate
 * progress model and an ErrorPrompt, while one file gets a plain error dialog.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.search.SearchAction;
import com.inet.report.filechooser.search.SearchFolder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.transferable.ErrorPrompt;
import com.inet.report.filechooser.utils.ResourceUtils;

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
     * Supplies the files to delete and the folder to refresh; getSelectedFolder is read after the
     * deletes, so the refresh targets whatever folder is selected at that point.
     */
    private Selection selection;

    private final Structure structure;

    /**
     * Supplies the search action that handleResult reruns when the refreshed folder is a
     * SearchFolder.
     */
    private final FileActions searchHandler;

    public DeleteFileAction( Selection selection, Structure structure, FileActions searchHandler )
    {
        this.selection = selection;
        this.structure = structure;
        this.searchHandler = searchHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue( String key )
    {
        // The name, tooltip, icon and accelerator (Delete, no modifiers) are computed on every
        // lookup instead of being stored with putValue; any other key falls back to the values
        // AbstractAction holds.
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.deleteFile.name" );
        }
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.deleteFile.tooltip" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return ResourceUtils.getIcon( "delete_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        }
        return super.getValue( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( final ActionEvent e )
    {
        final FileItem[] files = selection.getSelectedFiles();
        // A null or empty selection returns before any worker or dialog is created.
        if( files == null || files.length == 0 )
        {
            return;
        }
        // The component behind the event source parents every dialog this action shows and is
        // handed to runAsync with the worker.
        Component component = ResourceUtils.getComponent( e.getSource() );
        AsyncCallback<Folder,Void> worker = new AsyncCallback<Folder,Void>()
        {

            public Folder execute() throws Exception
            {
                setMessage( Messages.getMsg( "action.deleteFile.head" ) );
                // The listener acts only when a property change's old value is the CANCEL state,
                // and then refreshes the selected folder through handleResult, the same step
                // onSuccess takes.
                addPropertyChangeListener( new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        if( AsyncWorker.State.CANCEL == evt.getOldValue() )
                        {
                            handleResult( selection.getSelectedFolder() );
                        }
                    }
                } );
                // Every count other than one comes here; an empty selection never does, because
                // actionPerformed has already returned.
                if( files.length != 1 )
                {
                    ErrorPrompt errorPrompt = new ErrorPrompt( component );
                    if( JOptionPane.showConfirmDialog( component, Messages.getMsg( "action.deleteFile.text" ),
                                                       Messages.getMsg( "action.deleteFile.head" ),
                                                       JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                    {
                        // Answering anything but Yes returns null, so handleResult has nothing to
                        // refresh.
                        return null;
                    }
                    setType( AsyncWorker.Type.DETERMINATE );
                    // Progress runs from 0 to the file count with no extent; for three files the
                    // value becomes 1, 2 and 3 as each file is reached, so it counts files
                    // attempted, not files deleted.
                    final DefaultBoundedRangeModel rangeModel = new DefaultBoundedRangeModel( 0, 0, 0,
                                                                                              files.length );
                    setProgressModel( rangeModel );
                    for( FileItem fileItem : files )
                    {
                        // A cancel stops the loop before the next file; files already deleted are
                        // not restored.
                        if( isCancelled() )
                        {
                            break;
                        }
                        rangeModel.setValue( rangeModel.getValue() + 1 );
                        // Items that no longer exist are skipped without a message; only an
                        // existing item whose delete returns false is reported.
                        if( fileItem.exists() && !fileItem.delete() )
                        {
                            // When showError returns true, the remaining files are not attempted.
                            if( errorPrompt.showError( Messages.formatMsg( "action.deleteFile.error.notDeletable",
                                                        fileItem.getDisplayName() ) ) )
                            {
                                break;
                            }
                        }
                    }
                }
                else
                {
                    FileItem fileItem = files[0];
                    if( fileItem != null )
                    {
                        if( JOptionPane.showConfirmDialog( component, Messages.getMsg( "action.deleteFile.text" ),
                                                           Messages.getMsg( "action.deleteFile.head" ),
                                                           JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                        {
                            return null;
                        }
                        // A file that vanished after it was selected skips the delete and goes
                        // straight to the refresh.
                        if( !fileItem.exists() )
                        {
                            return selection.getSelectedFolder();
                        }
                        if( !fileItem.delete() )
                        {
                            // A failed delete shows an error dialog but still falls through to
                            // return the selected folder, so the view is refreshed either way.
                            JOptionPane.showMessageDialog( component, Messages.formatMsg( "action.deleteFile.error.notDeletable",
                                                                              fileItem.getDisplayName() ),
                                                           Messages.getMsg( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                        }
                    }
                }
                return selection.getSelectedFolder();
            }

            @Override
            public void onFailure( Throwable caught )
            {
                // Exceptions from execute end here: the stack trace is printed and the message is
                // shown, with no refresh on this path.
                caught.printStackTrace();
                JOptionPane.showMessageDialog( component, caught.getMessage(), Messages.getMsg( "gui.label.error" ),
                                               JOptionPane.ERROR_MESSAGE );
            }

            public void handleResult( Folder folder )
            {
                if( folder != null )
                {
                    // A SearchFolder is refreshed by running the search again, with a
                    // SearchEventSource that carries the folder and the dialog parent.
                    if( folder instanceof SearchFolder )
                    {
                        SearchFolder searchFolder = (SearchFolder)folder;
                        searchHandler.getSearchAction().actionPerformed(
                                                            new ActionEvent( new SearchAction.SearchEventSource( searchFolder, component ), 0, null ) );
                    }
                    else
                    {
                        // Any other folder gets a files-changed event that lists its current
                        // files.
                        structure.fireFilesChanged( this, folder,
                                                              folder.getFiles().toArray( new FileItem[0] ) );
                    }
                }
            }

            @Override
            public void onSuccess( Folder result )
            {
                handleResult( result );
            }

            // call returns whatever execute returns, so both entry points do the same work.
            public Folder call() throws Exception
            {
                return execute();
            }
        };
        ResourceUtils.runAsync( component, worker );
    }

}
