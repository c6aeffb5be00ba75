/*
 * Renames the selected folder through an input dialog whose validator performs the rename.
 * checkInput returns a message for a bad or taken name. If the folder has vanished, it shows an
 * error, moves the selection to the nearest existing ancestor and fires a folder-changed event.
 * Otherwise it renames the folder, selects it under its parent and fires a files-changed event;
 * both of these paths return null.
 */
package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.manage.InputDialog;
import com.inet.report.filechooser.manage.InputValidator;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.utils.FileNameValidator;
import com.inet.report.filechooser.utils.ResourceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class RenameFolderAction extends AbstractAction
{
    private final Selection selection;

    private final Structure structure;

    public RenameFolderAction( Selection selection, Structure structure )
    {
        this.selection = selection;
        this.structure = structure;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue( String key )
    {
        // The properties are computed on each lookup, and the accelerator is F2 with no modifiers;
        // any other key falls back to AbstractAction.
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.renameFolder.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.renameFolder.name" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return ResourceUtils.getIcon( "rename_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 );
        }
        return super.getValue( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( final ActionEvent e )
    {
        final Folder folder = selection.getSelectedFolder();
        // With no folder selected, no dialog is built.
        if( folder != null )
        {
            Component component = ResourceUtils.getComponent( e.getSource() );
            InputValidator task = new InputValidator()
            {

                @Override
                public String checkInput() throws Exception
                {
                    // The checks run in this order: input type, empty name, FileNameValidator,
                    // unchanged display name, and a sibling folder with that name. Unlike file
                    // renaming, a name that differs only in case gets no Windows exception.
                    if( !( getInput() instanceof String ) )
                    {
                        return Messages.getMsg( "action.renameFolder.error.notValid" );
                    }
                    String name = (String)getInput();
                    if( name.length() == 0 )
                    {
                        return Messages.getMsg( "action.renameFolder.error.noName" );
                    }
                    String message = new FileNameValidator( null, false ).checkName( name );
                    if( message != null )
                    {
                        return message;
                    }
                    if( name.equals( folder.getDisplayName() ) )
                    {
                        return null;
                    }
                    Folder parent = folder.getParent();
                    if( parent != null && parent.getFolder( name ) != null )
                    {
                        return Messages.getMsg( "action.renameFolder.error.folderExists" );
                    }
                    // Existence is checked only after the name checks, so a vanished folder still
                    // has its new name validated first.
                    if( !folder.exists() )
                    {
                        // the folder does not exist anymore: show an error dialog and refresh the nearest existing ancestor
                        Folder backTrack = folder;
                        // Walks up the parents until one exists; for a/b/c where only a remains,
                        // backTrack ends at a, and if no ancestor exists it ends as null.
                        while( backTrack != null && !backTrack.exists() )
                        {
                            backTrack = backTrack.getParent();
                        }
                        JOptionPane.showMessageDialog( getDialogParent(),
                                                       Messages.getMsg( "action.renameFolder.error.folderMissing" ),
                                                       Messages.getMsg( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                        // When no ancestor exists, the selection is left as it is and the event
                        // goes to the folder's root instead.
                        if( backTrack != null )
                        {
                            selection.setSelectedFolder( backTrack );
                        }
                        structure.fireFolderChanged( this, backTrack != null ? backTrack : folder.getRoot() );
                        return null;
                    }
                    if( !folder.rename( name ) )
                    {
                        return Messages.formatMsg( "action.renameFolder.error.notRenamed", name );
                    }
                    if( parent != null )
                    {
                        // The renamed folder is looked up again under the parent and selected; the
                        // files-changed event carries a null file array.
                        Folder renamed = parent.getFolder( name );
                        selection.setSelectedFolder( renamed );
                        structure.fireFilesChanged( this, parent, (FileItem[])null );
                    }
                    else
                    {
                        // A folder without a parent gets the event on itself.
                        structure.fireFilesChanged( this, folder, (FileItem[])null );
                    }
                    return null;
                }

                @Override
                public Object call() throws Exception
                {
                    return checkInput();
                }
            };
            // The dialog starts with getName as its text, while the unchanged-name check compares
            // against getDisplayName.
            new InputDialog( Messages.getMsg( "action.renameFolder.head" ), Messages.getMsg( "action.renameFolder.text" ),
                                                                     folder.getName(), component, task, true,
                                                                     selection );
        }
    }

}
