/*
 * Creates a subfolder in the selected folder after asking the user for its name. actionPerformed
 * resolves the target folder, replacing a search-result node by its getParent2 node, picks a
 * default name that is not yet taken and opens a NameDialog with an InputValidator. The
 * validator's compute checks the entered name, creates the folder, selects it and fires a node
 * change on the tree structure, returning either null or an error text. compute reads the
 * currentFolder field at the moment it runs, and actionPerformed is what sets that field.
 */
package com.inet.report.filechooser.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.manage.InputValidator;
import com.inet.report.filechooser.manage.NameDialog;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.filechooser.utils.NameValidator;

/**
 * Creates a new {@link FolderEntry} in the selected folder.
 *
 */
public class CreateFolderAction extends AbstractAction {

    private final FileSelection selection;

    /**
     * Set on each actionPerformed and read later by the validator's compute; it is a field, not a
     * value captured when the dialog is built.
     */
    private FolderEntry currentFolder;

    private final TreeStructure structure;

    public CreateFolderAction( FileSelection selection, TreeStructure structure ) {
        this.selection = selection;
        this.structure = structure;
    }

    @Override
    public Object getValue( String key ) {
        if( Action.SHORT_DESCRIPTION.equals( key ) ) {
            return Messages.get( "action.createfolder.tooltip" );
        } else if( Action.NAME.equals( key ) ) {
            return Messages.get( "action.createfolder.name" );
        } else if( Action.SMALL_ICON.equals( key ) ) {
            return FileChooserIcons.loadIcon( "new_directory_16.gif" );
        } else if( Action.ACCELERATOR_KEY.equals( key ) ) {
            // Ctrl+N or Command+N, depending on the platform's menu shortcut mask.
            return KeyStroke.getKeyStroke( KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        }
        return super.getValue( key );
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
        // With no selected node the method returns without showing anything.
        currentFolder = selection.getNode();
        if( currentFolder != null ) {
            // A search-result node stands in for a folder; the new folder goes into the node from
            // getParent2, and the method returns quietly if that is null.
            if( currentFolder instanceof SearchResult2 ) {
                currentFolder = ( (SearchResult2)currentFolder ).getParent2();
            }

            if( currentFolder == null ) {
                return;
            }

            // The suffix stays empty when the plain default name is free.
            String suffix = "";

            String folderName = Messages.get( "action.createfolder.initial" );

            // Look for a default name that is not taken yet, appending " (i)" if needed.
            for( int i = 0; i < 100; i++ ) {
                if( i != 0 ) {
                    suffix = " (" + i + ")";
                }

                try {
                    // Example: if N and "N (1)" exist, i=0 and i=1 find folders, i=2 finds none
                    // and breaks, so "N (2)" is offered. If all 100 candidates are taken, the loop
                    // ends with " (99)" and that taken name is offered anyway; an exception from
                    // getFolder simply moves on to the next candidate.
                    if( currentFolder.getFolder( folderName + suffix ) == null ) {
                        break;
                    }
                } catch( Throwable th ) {
                    // ignore
                }

            }
            InputValidator dnValidator = new InputValidator() {

                // Returns null on success or after cancellation, otherwise an error text; the
                // checks run in the order type, emptiness, NameValidator, existing folder, then
                // creation.
                @Override
                public String compute() throws Exception {
                    if( !( getValue() instanceof String ) ) {
                        return Messages.get( "action.createfolder.error.notValid" );
                    }
                    String displayName = (String)getValue();
                    if( displayName.length() == 0 ) {
                        return Messages.get( "action.createfolder.error.noName" );
                    }

                    String errMsg = new NameValidator( null, false ).validate( displayName );
                    if( errMsg != null ) {
                        return errMsg;
                    }
                    FolderEntry folder;
                    // An existing folder with that name is refused before createFolder is ever
                    // tried.
                    folder = currentFolder.getFolder( displayName );

                    // isCancelled is checked after each repository call, so a cancelled dialog
                    // leaves with no message and no selection change.
                    if( isCancelled() ) {
                        return null;
                    }

                    if( folder != null ) {
                        return Messages.get( "action.createfolder.error.folderExists" );
                    }
                    try {
                        folder = currentFolder.createFolder( displayName );
                        // A null result without an exception means the repository did not create
                        // the folder.
                        if( folder == null ) {
                            if( isCancelled() ) {
                                return null;
                            }
                            return Messages.get( "action.createfolder.error.notCreated" );
                        }
                    } catch( IllegalArgumentException er ) {
                        // Argument and I/O failures are not rethrown; their messages become the
                        // error text returned to the dialog.
                        return er.getMessage();
                    } catch( IOException er ) {
                        return er.getMessage();
                    }
                    // A cancellation that arrives after creation leaves the new folder in place
                    // but unselected and without a change event.
                    if( isCancelled() ) {
                        return null;
                    }

                    // Activate the new created folder
                    selection.setNode( folder );
                    // The change is fired for the parent folder, not for the newly created one.
                    structure.fireNodeChanged( this, currentFolder );
                    return null;
                }

                @Override
                public Object call() throws Exception {
                    return compute();
                }
            };
            // Opens the name prompt pre-filled with the free default name, for example the base
            // name plus " (2)", and the validator decides whether an entered name is accepted.
            new NameDialog( Messages.get( "action.createfolder.head" ), Messages.get( "action.createfolder.text" ),
                            folderName + suffix, FileChooserIcons.resolveOwner( e.getSource() ), dnValidator, true, selection );
        }
    }

}
