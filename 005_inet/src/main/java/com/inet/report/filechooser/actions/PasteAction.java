/*
 * Pastes clipboard contents into the currently selected folder and refreshes that folder
 * afterwards. actionPerformed builds an AsyncCallback whose execute registers a cancel listener,
 * resolves the target from the Selection and hands the work to ClipboardFilePaste. The returned
 * folder reaches handleResult, which fires a folder-changed event and then a files-changed event
 * on the Structure. After a failure, the error is shown and the selected folder is refreshed with
 * the same two events.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.transferable.ClipboardFilePaste;
import com.inet.report.filechooser.utils.ResourceUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PasteAction extends AbstractAction
{
    /**
     * One final instance serves every run of this action; the worker starts pastes on it and also
     * cancels them.
     */
    private final ClipboardFilePaste transferTask;

    private final Selection selection;

    private final Structure structure;

    public PasteAction( ClipboardFilePaste transferTask, Selection selection, Structure structure )
    {
        this.transferTask = transferTask;
        this.selection = selection;
        this.structure = structure;
    }

    @Override
    public Object getValue( String key )
    {
        // These four properties are computed on each lookup rather than stored. The accelerator is
        // V combined with the platform menu shortcut modifier taken from the Toolkit, and any
        // other key falls back to AbstractAction's stored values.
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.paste.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.paste.name" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return ResourceUtils.getIcon( "paste_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        }
        return super.getValue( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( final ActionEvent e )
    {
        AsyncCallback<Folder,Integer> worker = new AsyncCallback<Folder,Integer>()
        {

            public Folder execute() throws Exception
            {
                addPropertyChangeListener( new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        // The check is on the new value, so the paste task is cancelled at the
                        // moment the worker enters the CANCEL state.
                        if( AsyncWorker.State.CANCEL == evt.getNewValue() )
                        {
                            transferTask.cancel();
                        }
                    }
                } );
                // The target is read when execute runs, not when the action was triggered.
                Folder targetFolder = selection.getSelectedFolder();
                if( targetFolder != null )
                {
                    // The paste task receives the window that contains the source component, the
                    // target folder and this worker.
                    transferTask.pasteFromClipboard(
                                                                 SwingUtilities.getWindowAncestor( ResourceUtils.getComponent( e.getSource() ) ),
                                                                 targetFolder, this );
                    return targetFolder;
                }
                // With no folder selected, nothing is pasted, and the null result leaves
                // handleResult with nothing to refresh.
                return null;
            }

            @Override
            public void onFailure( Throwable caught )
            {
                caught.printStackTrace();
                JOptionPane.showMessageDialog( ResourceUtils.getComponent( e.getSource() ), caught.getMessage(),
                                               Messages.getMsg( "gui.label.error" ),
                                               JOptionPane.ERROR_MESSAGE );
                // After the error dialog, the selected folder is refreshed with both events, just
                // as on success.
                structure.fireFolderChanged( this, selection.getSelectedFolder() );
                structure.fireFilesChanged( this, selection.getSelectedFolder(),
                                                      selection.getSelectedFolder().getFiles().toArray( new FileItem[0] ) );
            }

            public void handleResult( Folder result )
            {
                if( result != null )
                {
                    // The folder-changed event is fired before the files-changed event, which
                    // carries the target's current file list.
                    structure.fireFolderChanged( this, result );
                    structure.fireFilesChanged( this, result,
                                                          result.getFiles().toArray( new FileItem[0] ) );
                }
            }

            @Override
            public void onSuccess( Folder result )
            {
                handleResult( result );
            }

            public Folder call() throws Exception
            {
                return execute();
            }
        };
        ResourceUtils.runAsync( ResourceUtils.getComponent( e.getSource() ), worker );
    }

}
