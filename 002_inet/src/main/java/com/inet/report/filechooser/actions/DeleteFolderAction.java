/*
 * Deletes the selected folder and everything below it after a yes/no confirmation. The work runs
 * as an AsyncCallback through FileChooserIcons.runAtomic: deleteWork first empties the subtree
 * bottom-up through the recursive canDelete, then deletes the folder itself, reporting progress
 * with setMessage. A single CopyErrorHandler serves both methods, and its askIgnoreInfo answer
 * decides whether a failed entry stops the walk. The node that deleteWork returns is the one
 * onSuccess refreshes in both the tree structure and the selection.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.CopyErrorHandler;
import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * Deletes the selected {@link FolderEntry}.
 *
 */
public class DeleteFolderAction extends AbstractAction {
    private final FileSelection selection;

    private final TreeStructure structure;

    public DeleteFolderAction( FileSelection selection, TreeStructure structure ) {
        this.selection = selection;
        this.structure = structure;
    }

    @Override
    public Object getValue( String key ) {
        if( Action.SHORT_DESCRIPTION.equals( key ) ) {
            return Messages.get( "action.deleteFolder.tooltip" );
        } else if( Action.NAME.equals( key ) ) {
            return Messages.get( "action.deleteFolder.name" );
        } else if( Action.SMALL_ICON.equals( key ) ) {
            return FileChooserIcons.loadIcon( "delete_16.gif" );
        } else if( Action.ACCELERATOR_KEY.equals( key ) ) {
            // The plain Delete key with no modifier mask.
            return KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        }
        return super.getValue( key );
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
        // Without a selected node no confirmation dialog appears.
        final FolderEntry folder = selection.getNode();
        if( folder != null ) {
            final Component component = FileChooserIcons.resolveOwner( e.getSource() );
            String message = Messages.get( "action.deleteFolder.text" );
            String title = Messages.get( "action.deleteFolder.head" );
            // Any answer other than Yes, including closing the dialog, cancels the deletion.
            if( JOptionPane.showConfirmDialog( component, message, title, JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {

                FileChooserIcons.runAtomic( FileChooserIcons.resolveOwner( e.getSource() ),
                                            new AsyncCallback<FolderEntry, Void>() {
                    // The same handler instance is consulted by canDelete and deleteWork, so any
                    // state it keeps spans the whole deletion run.
                    private CopyErrorHandler handler = new CopyErrorHandler( component );

                    // Returns the node that onSuccess refreshes. It returns the parent when
                    // canDelete refuses or the folder was deleted. If the folder could not be
                    // deleted, it returns the folder itself, after an error message unless the
                    // handler is ignoring all.
                    public FolderEntry deleteWork() throws Exception {
                        // The heading text is shown first; canDelete then replaces it with one
                        // step message per entry.
                        setMessage( Messages.get( "action.deleteFile.head" ) );
                        // The parent is read before anything is deleted, because it is the node
                        // that must be refreshed afterwards.
                        FolderEntry parent = folder.getParent();
                        if( !canDelete( folder ) ) {
                            return parent;
                        } else if( !folder.delete() ) {
                            if( !handler.isIgnoringAll() ) {
                                JOptionPane.showMessageDialog( component,
                                                               Messages.formatSingle( "action.deleteFolder.error.folderNotDeletable",
                                                                                folder.getDisplayName() ),
                                                               Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                            }
                            return folder;
                        }
                        return parent;
                    }

                    // Recursive over the whole subtree, so depth equals folder nesting. A file
                    // fails the check when it lacks bit 2 or is not deleted. The check returns false
                    // only when askIgnoreInfo returns true for the prompt.
                    private boolean canDelete( FolderEntry folder ) {
                        // A null list from getReports is treated as a folder with no files.
                        List<FileEntry> files = folder.getReports();
                        if( files != null ) {
                            for( FileEntry file : files ) {
                                setMessage( Messages.formatSingle( "action.deleteFile.step", file.getDisplayName() ) );

                                // Short-circuit: a file whose rights lack bit 2 is never passed to
                                // delete, for example rights 5 (binary 101) fails at once while
                                // rights 7 tries delete. The walk stops only when askIgnoreInfo
                                // returns true; otherwise the file stays and the loop goes on.
                                if( ( ( file.getRights() & 2 ) != 2 || !file.delete() )
                                        && handler.askIgnoreInfo( Messages.formatSingle( "action.deleteFolder.error.fileNotDeletable",
                                                                                 file.getDisplayName() ) ) ) {
                                    return false;
                                }
                            }
                        }
                        // Subfolders are handled after this folder's files, and each one is
                        // emptied depth-first before its own delete.
                        List<FolderEntry> subfolders = folder.getFolders();
                        if( subfolders != null ) {
                            for( FolderEntry subfolder : subfolders ) {
                                // A subfolder is only deleted when its own subtree
                                // passed canDelete. A subfolder whose subtree fails makes this
                                // folder fail too.
                                if( !canDelete( subfolder ) ) {
                                    return false;
                                } else {
                                    setMessage( Messages.formatSingle( "action.deleteFile.step", subfolder.getDisplayName() ) );
                                    // When askIgnoreInfo returns false, a subfolder that could not
                                    // be deleted is left in place and its siblings are still
                                    // processed.
                                    if( !subfolder.delete() ) {
                                        if( handler.askIgnoreInfo( Messages.formatSingle( "action.deleteFolder.error.folderNotDeletable",
                                                                                  subfolder.getDisplayName() ) ) ) {
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                        // Also true when entries were left undeleted without the handler stopping
                        // the walk, so the caller's folder.delete can still fail.
                        return true;
                    }

                    @Override
                    public void onFailure( Throwable caught ) {
                        // The stack trace goes to standard error before the dialog shows the
                        // message.
                        caught.printStackTrace();

                        JOptionPane.showMessageDialog( component, caught.getMessage(), Messages.get( "gui.label.error" ),
                                                       JOptionPane.ERROR_MESSAGE );
                    }

                    // A null node, which deleteWork returns when the folder had no parent, fires
                    // no events; otherwise the structure is notified before the selection.
                    public void onDeleted( FolderEntry node ) {
                        if( node != null ) {
                            structure.fireNodeChanged( this, node );
                            selection.fireNodeChanged( this, node );
                        }
                    }

                    @Override
                    public void onSuccess( FolderEntry node ) {
                        // Every successful run refreshes through onDeleted with the node that
                        // deleteWork chose.
                        onDeleted( node );
                    }

                    @Override
                    public Object call() throws Exception {
                        // Forwards to deleteWork, so its returned node is what onSuccess receives.
                        return deleteWork();
                    }
                } );
            }
        }
    }
}
