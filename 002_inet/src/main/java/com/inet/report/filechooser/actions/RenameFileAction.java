/*
 * Renames the single selected file through a name dialog that validates the entered name.
 * actionPerformed builds an InputValidator whose compute method checks the dialog's value,
 * performs the rename and then updates the selection and the tree. It then opens a NameDialog with
 * the file's current name as the initial value. compute returns an error message, or null once the
 * rename is done or when the name is unchanged.
 */
package com.inet.report.filechooser.actions;

import com.inet.lib.core.OS;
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
import javax.swing.KeyStroke;

public class RenameFileAction extends AbstractAction
{

    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Creates a new instance of RenameFileAction.
     *
     * @param selection the file selection
     * @param treeStructure the folder tree structure
     */
    public RenameFileAction( FileSelection selection, TreeStructure treeStructure )
    {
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
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.renameFile.name" ); //$NON-NLS-1$
        }
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.renameFile.tooltip" ); //$NON-NLS-1$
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
        FileEntry[] files = selection.getFiles();
        if( files == null )
        {
            return;
        }

        // initialize the parent of all messages
        final Component parent = FileChooserIcons.resolveOwner( evt.getSource() );

        // Only exactly one selected file can be renamed; with zero or several files the method
        // returns without opening a dialog.
        if( files.length == 0 )
        {
            // no file selected
            return;
        }
        else if( files.length == 1 )
        {
            final FileEntry file = files[0];
            if( file != null )
            {
                // ask user for new file name
                InputValidator nv = new InputValidator()
                {
                    // call delegates to compute, so both entry points run the same checks and the
                    // same rename.
                    @Override
                    public Object call() throws Exception
                    {
                        return compute();
                    }

                    @SuppressWarnings( "synthetic-access" )
                    @Override
                    public String compute() throws Exception
                    {

                        // The checks run in order and the first one that fails returns its
                        // message: value type, file still present, empty name, name syntax,
                        // unchanged name, name conflict, then the rename itself.
                        if( !( getValue() instanceof String ) )
                        {
                            return Messages.get( "action.renameFile.error.notValid" ); //$NON-NLS-1$
                        }

                        if( !file.exists() )
                        {
                            return Messages.get( "action.renameFile.error.resourceMissing" ); //$NON-NLS-1$
                        }

                        String fileName = (String)getValue();

                        if( fileName.length() == 0 )
                        {
                            return Messages.get( "action.renameFile.error.noName" ); //$NON-NLS-1$
                        }

                        String message = new NameValidator( null, false ).validate( fileName );
                        if( message != null )
                        {
                            return message;
                        }

                        // Entering the current display name is accepted without touching the file.
                        if( fileName.equals( file.getDisplayName() ) )
                        {
                            return null;
                        }

                        // a file with this name exists already
                        FolderEntry parentFolder = file.getParent();
                        // A report with the same name in the parent blocks the rename. On Windows
                        // a name that differs from the file's own name only in case passes even if
                        // getReport returns an entry, so renaming "a.txt" to "A.txt" goes ahead;
                        // on other systems the same lookup yields the fileExists message.
                        if( parentFolder != null && parentFolder.getReport( fileName ) != null
                            && ( !OS.isWindows() || !file.getName().equalsIgnoreCase( fileName ) ) )
                        {
                            return Messages.get( "action.renameFile.error.fileExists" ); //$NON-NLS-1$
                        }

                        // A false result from rename yields a message that names the requested
                        // file name.
                        if( !file.rename( fileName ) )
                        {
                            // rename failed
                            return Messages.formatSingle( "action.renameFile.error.notRenamed", fileName );
                        }

                        // Entry has been renamed.
                        // update the file selection and rebuild
                        // the view
                        if( parentFolder != null )
                        {
                            // The parent is read again before the lookup so getReport finds the
                            // entry under its new name; that entry becomes the selection and is
                            // passed with the parent in the change event.
                            parentFolder.refresh();
                            selection.setFiles( new FileEntry[] { parentFolder.getReport( fileName ) } );
                            treeStructure.fireNodeChanged( this, parentFolder, parentFolder.getReport( fileName ) );
                        }
                        else
                        {
                            selection.fireNodeChanged( this, parentFolder );
                        }
                        return null;
                    }
                };
                // The dialog is prefilled with getName, while the unchanged-name check in compute
                // compares against getDisplayName.
                new NameDialog( Messages.get( "action.renameFile.head" ), //$NON-NLS-1$
                                Messages.get( "action.renameFile.text" ), //$NON-NLS-1$
                                file.getName(), parent, nv, true, selection );
            }
        }
    }

}
