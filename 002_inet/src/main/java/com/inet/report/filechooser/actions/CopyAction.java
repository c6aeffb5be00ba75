/*
 * A Swing action that puts either the selected files or the selected folder node onto the
 * clipboard through the ClipboardFileCopier, with the mode fixed by the copyFiles flag given to
 * the constructor. getValue answers name, tooltip and icon according to that flag, and gives the
 * same Ctrl/Command+C accelerator in both modes. actionPerformed resolves the owning component and
 * hands the copy to FileChooserIcons.runWithLock as an AsyncCallback whose call forwards to
 * copyWork; a thrown exception ends in an error dialog.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * This class provides an {@link Action} for copying {@link FileEntry FileEntries} or a {@link FolderEntry FolderEntry} with
 * the {@link ClipboardFileCopier}.
 * 
 */
class CopyAction extends AbstractAction {
    private final ClipboardFileCopier transferHandler;

    private final FileSelection selection;

    /**
     * Fixed per instance: true copies the selected files, false copies the selected folder node,
     * and both getValue and copyWork branch on it.
     */
    private final boolean copyFiles;

    public CopyAction( ClipboardFileCopier transferHandler, FileSelection selection, boolean copyFiles ) {
        this.transferHandler = transferHandler;
        this.selection = selection;
        this.copyFiles = copyFiles;
    }

    /**
     * Labels and icons are computed on every lookup rather than stored with putValue; any key not
     * handled here falls back to the values stored in AbstractAction.
     */
    @Override
    public Object getValue( String key ) {
        if( Action.SHORT_DESCRIPTION.equals( key ) ) {
            if( copyFiles ) {
                return Messages.get( "action.copyfiles.tooltip" );
            }
            return Messages.get( "action.copyfolder.tooltip" );
        } else if( Action.NAME.equals( key ) ) {
            if( copyFiles ) {
                return Messages.get( "action.copyfiles.name" );
            }
            return Messages.get( "action.copyfolder.name" );
        } else if( Action.SMALL_ICON.equals( key ) ) {
            if( copyFiles ) {
                return FileChooserIcons.loadIcon( "duplicate_16.gif" );
            }
            return FileChooserIcons.loadIcon( "duplicate_directory_16.gif" );
        } else if( Action.ACCELERATOR_KEY.equals( key ) ) {
            // The toolkit's menu shortcut mask makes this Ctrl+C on most platforms and Command+C
            // on macOS.
            return KeyStroke.getKeyStroke( KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        }
        return super.getValue( key );
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
        // The resolved owner is both the parent of the error dialog and the component handed to
        // the copier.
        final Component component = FileChooserIcons.resolveOwner( e.getSource() );
        FileChooserIcons.runWithLock( component, new AsyncCallback<FsEntry[], Void>() {

            // Returns what was copied: the file array itself, or the single folder wrapped in a
            // one-element array so both branches share the FsEntry[] result type.
            public FsEntry[] copyWork() throws Exception {

                if( copyFiles ) {
                    // Copy all currently selected files.
                    FileEntry[] files = selection.getFiles();
                    transferHandler.copyFilesToClipboard( component, files );
                    return files;
                }
                FolderEntry folder = selection.getNode();

                transferHandler.copyEntriesToClipboard( component, folder );
                return new FolderEntry[] {
                        folder
                };
            }

            @Override
            public void onFailure( Throwable caught ) {
                // Shows only the exception's message under the localized error title, parented on
                // the resolved owner.
                JOptionPane.showMessageDialog( component, caught.getMessage(), Messages.get( "gui.label.error" ),
                                               JOptionPane.ERROR_MESSAGE );
            }

            @Override
            public FsEntry[] call() throws Exception {
                // Forwards to copyWork, so its result and any exception reach the callback
                // unchanged.
                return copyWork();
            }
        } );
    }

}
