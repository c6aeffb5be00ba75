/*
 * Pastes a given transferable into a fixed target folder, offering the data of each flavor the
 * file transferable supports. actionPerformed first reads the data for every supported flavor from
 * the transferable. It then passes runWithLock a callback whose call() hands that data, the target
 * and the owning window to the copier. Success, failure and cancel each refresh the directory
 * tree, and success and failure also refresh the folder view. Unlike the plain paste action, the
 * target and the content come from the constructor rather than from the selection or the clipboard
 * at run time.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.directorytree.DirectoryTreeListener;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action encapsulating the paste from clipboard operation.
 */
public class PasteFlavorsAction extends AbstractAction
{

    private final ClipboardFileCopier transferTask;

    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Folder the data is pasted into; the selection is consulted only to refresh the view after a
     * failure.
     */
    private final FolderEntry target;

    /**
     * Transfer content that is read once for each supported flavor when the action fires.
     */
    private final Transferable content;

    /**
     * Refreshed after every outcome of the paste so the folder tree is reloaded.
     */
    private final DirectoryTreeListener directoryTree;

    /**
     * Creates a new {@link PasteFlavorsAction}.
     *
     * @param copier responsible for pasting the files
     * @param selection the selection model
     * @param treeStructure the tree model keeping the loaded file information
     * @param target the target folder
     * @param clipboard the clipboard transferable
     * @param directoryTree the directory tree component
     */
    public PasteFlavorsAction( ClipboardFileCopier copier, FileSelection selection, TreeStructure treeStructure, FolderEntry target, Transferable clipboard, DirectoryTreeListener directoryTree )
    {
        transferTask = copier;
        this.selection = selection;
        this.treeStructure = treeStructure;
        this.target = target;
        this.content = clipboard;
        this.directoryTree = directoryTree;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        // Maps each flavor's data to its flavor, in the order of getSupportedFlavors. A flavor
        // whose data is null, unsupported or unreadable is left out: with flavors A, B and C,
        // where A throws UnsupportedFlavorException, B yields a list and C yields null, the map
        // holds only that list mapped to B. If two flavors yield equal data, the later flavor
        // replaces the value and the key keeps its first position.
        final LinkedHashMap<Object, DataFlavor> flavorData = new LinkedHashMap<>();
        for( DataFlavor flavor : FileTransferable.getSupportedFlavors() )
        {
            try
            {
                // Reading happens here, before the asynchronous task starts, so the task works on
                // data already taken from the transferable.
                Object data = content.getTransferData( flavor );
                if( data != null )
                {
                    flavorData.put( data, flavor );
                }
            }
            catch( UnsupportedFlavorException ex )
            {
                // ignore
            }
            catch( IOException ex )
            {
                // ignore
            }
        }

        // delegate paste to async
        FileChooserIcons.runWithLock( FileChooserIcons.resolveOwner( evt.getSource() ), new AsyncCallback<FolderEntry, Integer>()
        {
            @Override
            public void onFailure( Throwable cause )
            {
                cause.printStackTrace();
                JOptionPane.showMessageDialog( FileChooserIcons.resolveOwner( evt.getSource() ), cause.getMessage(), Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
                treeStructure.fireNodeChanged( this, selection.getNode() );
                treeStructure.fireNodeChanged( this, selection.getNode(), selection.getNode().getReports().toArray( new FileEntry[0] ) );
                // The tree is reloaded on failure just as on success and on cancel.
                directoryTree.refresh();
            }

            @Override
            public void onSuccess( FolderEntry root )
            {
                handleResult( root );
            }

            public void handleResult( FolderEntry root )
            {
                if( root != null )
                {
                    treeStructure.fireNodeChanged( this, root );
                    treeStructure.fireNodeChanged( this, root, root.getReports().toArray( new FileEntry[0] ) );
                }
                // Called even when root is null, unlike the folder notifications above.
                directoryTree.refresh();
            }

            @Override
            public FolderEntry call() throws Exception
            {
                return pasteFiles();
            }

            public FolderEntry pasteFiles() throws Exception
            {
                addPropertyChangeListener( new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        // On the switch to CANCEL the copier is stopped and the tree is reloaded
                        // at once, without waiting for the task to end.
                        if( AsyncWorker.State.CANCEL == evt.getNewValue() )
                        {
                            transferTask.cancel();
                            directoryTree.refresh();
                        }
                    }
                } );

                // A null target skips the paste and returns null, so onSuccess only refreshes the
                // directory tree.
                if( target != null )
                {
                    transferTask.pasteData( SwingUtilities.getWindowAncestor( FileChooserIcons.resolveOwner( evt.getSource() ) ), target, this, flavorData );
                    return target;
                }
                return null;
            }
        } );
    }
}
