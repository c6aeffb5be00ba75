/*
 * Renames the single selected file through an input dialog whose validator also performs the
 * rename. actionPerformed builds an InputDialog prefilled with the file's name and hands it an
 * InputValidator. checkInput returns a message to reject the input. Otherwise it returns null,
 * either leaving the name unchanged or renaming the file, reloading the parent, selecting the
 * renamed item and firing a files-changed event.
 */
package com.inet.report.filechooser.actions;

import com.inet.lib.core.OS;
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
import javax.swing.KeyStroke;

public class RenameFileAction extends AbstractAction
{
    private final Selection selection;

    private final Structure structure;

    public RenameFileAction( Selection selection, Structure structure )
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
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.renameFile.name" );
        }
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.renameFile.tooltip" );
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
        FileItem[] files = selection.getSelectedFiles();
        // Null and empty selections return before any dialog is built; with two or more files no
        // branch matches, so nothing happens.
        if( files == null )
        {
            return;
        }
        Component component = ResourceUtils.getComponent( e.getSource() );
        if( files.length == 0 )
        {
            return;
        }
        else if( files.length == 1 )
        {
            final FileItem file = files[0];
            if( file != null )
            {
                InputValidator task = new InputValidator()
                {

                    @Override
                    public String checkInput() throws Exception
                    {
                        // The first failing check returns its message, in this order: input type,
                        // file still present, empty name, FileNameValidator, unchanged name, and
                        // name already taken in the parent.
                        if( !( getInput() instanceof String ) )
                        {
                            return Messages.getMsg( "action.renameFile.error.notValid" );
                        }
                        if( !file.exists() )
                        {
                            return Messages.getMsg( "action.renameFile.error.resourceMissing" );
                        }
                        String fileNameWithoutEnding = (String)getInput();
                        if( fileNameWithoutEnding.length() == 0 )
                        {
                            return Messages.getMsg( "action.renameFile.error.noName" );
                        }
                        String message =
                                                                                          new FileNameValidator( null, false ).checkName( fileNameWithoutEnding );
                        if( message != null )
                        {
                            return message;
                        }
                        // Typing the current display name back returns null without calling
                        // rename.
                        if( fileNameWithoutEnding.equals( file.getDisplayName() ) )
                        {
                            return null;
                        }
                        Folder parent = file.getParent();
                        if( parent != null && parent.getFile( fileNameWithoutEnding ) != null )
                        {
                            // A name the parent already reports is rejected, except on Windows
                            // when it differs from the file's own name only in letter case. For
                            // example, renaming report.rpt to Report.rpt passes on Windows but
                            // returns fileExists elsewhere.
                            if( !OS.isWindows()
                                || !file.getName().equalsIgnoreCase( fileNameWithoutEnding ) )
                            {
                                return Messages.getMsg( "action.renameFile.error.fileExists" );
                            }
                        }
                        // A false return from rename becomes the notRenamed message with the
                        // requested name.
                        if( !file.rename( fileNameWithoutEnding ) )
                        {
                            return Messages.formatMsg( "action.renameFile.error.notRenamed", fileNameWithoutEnding );
                        }
                        else
                        {
                            if( parent != null )
                            {
                                // The parent is reloaded before the new name is looked up, so the
                                // new selection and the event both use the item found under that
                                // name.
                                parent.reload();
                                selection.setSelectedFiles( new FileItem[] { parent.getFile( fileNameWithoutEnding ) } );
                                structure.fireFilesChanged( this, parent,
                                                                      parent.getFile( fileNameWithoutEnding ) );
                            }
                            else
                            {
                                selection.selectFolder( this, parent );
                            }
                        }
                        return null;
                    }

                    @Override
                    public Object call() throws Exception
                    {
                        return checkInput();
                    }
                };
                // The dialog starts with getName as its text, while the unchanged-name check above
                // compares against getDisplayName.
                new InputDialog( Messages.getMsg( "action.renameFile.head" ), Messages.getMsg( "action.renameFile.text" ),
                                                                         file.getName(), component, task, true, selection );
            }
        }
    }

}
