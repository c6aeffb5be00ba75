/*
 * Pastes clipboard files into the folder selected in the view and refreshes that folder when the
 * paste ends. actionPerformed passes runWithLock a callback whose call() gives the clipboard
 * copier the owning window, the target folder and the callback itself, then returns the target.
 * onSuccess refreshes the returned folder. onFailure shows the error and refreshes the selected
 * folder. A cancel of the running task is forwarded to the copier.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.utils.FileChooserIcons;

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

/**
 * Action encapsulating the paste from clipboard operation.
 *
 */
public class PasteAction extends AbstractAction
{
    /**
     * Performs the actual copy; the cancel listener shares it so it can stop the copy.
     */
    private final ClipboardFileCopier transferTask;

    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Creates a new {@link PasteAction}.
     *
     * @param copier responsible for pasting the files
     * @param selection the selection model
     * @param treeStructure the tree model keeping the loaded file information
     */
    public PasteAction( ClipboardFileCopier copier, FileSelection selection, TreeStructure treeStructure )
    {
        this.transferTask = copier;
        this.selection = selection;
        this.treeStructure = treeStructure;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.AbstractAction#getValue(java.lang.String)
     */
    @Override
    public Object getValue( String key )
    {
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.paste.tooltip" ); //$NON-NLS-1$
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.paste.name" ); //$NON-NLS-1$
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "paste_16.gif" ); //$NON-NLS-1$
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            // V combined with the platform's menu shortcut modifier, as reported by the default
            // toolkit.
            return KeyStroke.getKeyStroke( KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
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
        // delegate paste to async
        FileChooserIcons.runWithLock( FileChooserIcons.resolveOwner( evt.getSource() ), new AsyncCallback<FolderEntry, Integer>()
        {

            @Override
            public void onFailure( Throwable cause )
            {
                cause.printStackTrace();
                JOptionPane.showMessageDialog( FileChooserIcons.resolveOwner( evt.getSource() ), cause.getMessage(), Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                // Two notifications are sent: first for the folder alone, then for the folder with
                // its current reports, so both the tree node and the file list are updated.
                treeStructure.fireNodeChanged( this, selection.getNode() );
                treeStructure.fireNodeChanged( this, selection.getNode(), selection.getNode().getReports().toArray( new FileEntry[0] ) );
            }

            @Override
            public void onSuccess( FolderEntry root )
            {
                handleResult( root );
            }

            public void handleResult( FolderEntry root )
            {
                // Null comes back when no folder was selected; then nothing was pasted and nothing
                // is refreshed.
                if( root != null )
                {
                    treeStructure.fireNodeChanged( this, root );
                    treeStructure.fireNodeChanged( this, root, root.getReports().toArray( new FileEntry[0] ) );
                }
            }

            @Override
            public FolderEntry call() throws Exception
            {
                return pasteSelection();
            }

            public FolderEntry pasteSelection() throws Exception
            {
                addPropertyChangeListener( new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        // This listener checks the new state, so the copier is cancelled as soon
                        // as the task switches to CANCEL.
                        if( AsyncWorker.State.CANCEL == evt.getNewValue() )
                        {
                            transferTask.cancel();
                        }
                    }
                } );

                // The target is read when the task runs, so the folder selected at that moment
                // receives the files.
                FolderEntry target = selection.getNode();
                if( target != null )
                {
                    // The window ancestor of the event source is passed as the owner for the
                    // copier.
                    transferTask.pasteFromClipboard( SwingUtilities.getWindowAncestor( FileChooserIcons.resolveOwner( evt.getSource() ) ), target, this );
                    // Returned once pasteFromClipboard returns, so onSuccess refreshes the folder
                    // the files were pasted into.
                    return target;
                }
                return null;
            }
        } );
    }

}
