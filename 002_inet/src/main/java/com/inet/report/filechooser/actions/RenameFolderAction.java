/*
 * Renames the selected folder through a name dialog whose validator checks the entered name,
 * renames the folder and updates the selection and the tree. compute returns an error message, or
 * null when the rename is done, the name is unchanged or the folder turned out to be gone. A
 * missing folder is handled inside compute: the user sees an error and the nearest existing
 * ancestor is selected instead. With no folder selected the action does nothing.
 */
package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.manage.InputValidator;
import com.inet.report.filechooser.manage.NameDialog;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.filechooser.utils.NameValidator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class RenameFolderAction extends AbstractAction
{
    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Creates a new instance of RenameFolderAction.
     *
     * @param selection the file selection
     * @param treeStructure the folder tree structure
     */
    public RenameFolderAction( FileSelection selection, TreeStructure treeStructure )
    {
        this.selection = selection;
        this.treeStructure = treeStructure;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.AbstractAction#getValue(java.lang.String)
     */
    @SuppressWarnings( "boxing" )
    @Override
    public Object getValue( String key )
    {
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.renameFolder.tooltip" ); //$NON-NLS-1$
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.renameFolder.name" ); //$NON-NLS-1$
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "rename_16.gif" ); //$NON-NLS-1$
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 );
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
        // The folder is captured when the action fires, and the validator uses it for every name
        // the user enters.
        final FolderEntry folder = selection.getNode();
        if( folder == null )
        {
            return;
        }

        // initialize the parent of all messages
        final Component parent = FileChooserIcons.resolveOwner( evt.getSource() );

        // ask user for new folder name
        InputValidator nv = new InputValidator()
        {
            @Override
            public Object call() throws Exception
            {
                return compute();
            }

            @SuppressWarnings( "synthetic-access" )
            @Override
            public String compute() throws Exception
            {
                // The checks run in order until one fails: value type, empty name, name syntax,
                // unchanged name, a name conflict in the parent, then whether the folder still
                // exists.
                if( !( getValue() instanceof String ) )
                {
                    return Messages.get( "action.renameFolder.error.notValid" ); //$NON-NLS-1$
                }
                String folderName = (String)getValue();
                if( folderName.length() == 0 )
                {
                    return Messages.get( "action.renameFolder.error.noName" ); //$NON-NLS-1$
                }
                String message = new NameValidator( null, false ).validate( folderName );
                if( message != null )
                {
                    return message;
                }
                // Entering the current display name is accepted without renaming anything.
                if( folderName.equals( folder.getDisplayName() ) )
                {
                    return null;
                }

                // a folder with this name exists already
                FolderEntry parentFolder = folder.getParent();
                // Any subfolder of the parent with that name blocks the rename; unlike the file
                // rename, this check makes no case-only exception for Windows.
                if( parentFolder != null && parentFolder.getFolder( folderName ) != null )
                {
                    return Messages.get( "action.renameFolder.error.folderExists" ); //$NON-NLS-1$
                }

                // test if folder exists
                FolderEntry liveFolder;
                // Existence is tested after the name checks, so a folder that has vanished is
                // noticed only for a name that would otherwise be accepted.
                if( !folder.exists() )
                {
                    liveFolder = folder;
                    // Walks up the parents until one exists. For folder c inside b inside a, where
                    // c and b were removed, the loop checks c, then b, and stops at a. If no
                    // ancestor exists, liveFolder ends as null.
                    for( ; liveFolder != null; )
                    {
                        if( liveFolder.exists() )
                        {
                            break;
                        }
                        liveFolder = liveFolder.getParent();
                    }

                    // the folder no longer exists, select the nearest existing ancestor
                    JOptionPane.showMessageDialog( getDialog(), Messages.get( "action.renameFolder.error.folderMissing" ), //$NON-NLS-1$
                                                   Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );

                    // With no existing ancestor the selection is left as it is, and the tree is
                    // notified on the root folder instead.
                    if( liveFolder != null )
                    {
                        selection.fireNodeChanged( this, liveFolder );
                    }
                    treeStructure.fireNodeChanged( this, liveFolder != null ? liveFolder : folder.getRootFolder() );
                    // Returns null here because the error has already been shown in a message
                    // dialog of its own rather than returned as a message.
                    return null;
                }

                if( !folder.rename( folderName ) )
                {
                    // rename failed
                    return Messages.formatSingle( "action.renameFolder.error.notRenamed", folderName );
                }

                final FolderEntry element;
                if( parentFolder != null )
                {
                    // The folder is looked up again in the parent under its new name and selected,
                    // and the parent is announced with no file list.
                    element = parentFolder.getFolder( folderName );
                    selection.fireNodeChanged( this, element );
                    treeStructure.fireNodeChanged( this, parentFolder, (FileEntry[])null );
                }
                else
                {
                    // A folder without a parent keeps its entry, and that entry is announced as
                    // changed.
                    element = folder;
                    treeStructure.fireNodeChanged( this, element, (FileEntry[])null );
                }
                return null;
            }
        };
        // The dialog is prefilled with the folder's name and receives the validator and the
        // selection.
        new NameDialog( Messages.get( "action.renameFolder.head" ), //$NON-NLS-1$
                        Messages.get( "action.renameFolder.text" ), //$NON-NLS-1$
                        folder.getName(), parent, nv, true, selection );
    }
}
