/*
 * Pastes the data of a given Transferable into a target folder fixed at construction.
 * actionPerformed first reads each supported flavor from the Transferable into a map. It then
 * starts an AsyncCallback that hands the map to ClipboardFilePaste.pasteFromMap and returns the
 * target for refreshing. The TreeLoadCallback receives onLoadComplete on cancel, on failure and at
 * the end of handleResult, so each way a run can end reaches it.
 */
package com.inet.report.filechooser.actions;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.directorytree.TreeLoadCallback;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.transferable.ClipboardFilePaste;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.ResourceUtils;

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

public class PasteIntoFolderAction extends AbstractAction
{
    private final ClipboardFilePaste transferTask;

    private final Selection selection;

    private final Structure structure;

    /**
     * The folder that receives the paste; the selection is used only for the refresh after a
     * failure.
     */
    private final Folder target;

    /**
     * The source of the data. It is read directly in actionPerformed, before the worker is
     * created.
     */
    private final Transferable transferable;

    private final TreeLoadCallback treeState;

    public PasteIntoFolderAction( ClipboardFilePaste transferTask, Selection selection, Structure structure,
                                  Folder target, Transferable transferable, TreeLoadCallback treeState )
    {
        this.transferTask = transferTask;
        this.selection = selection;
        this.structure = structure;
        this.target = target;
        this.transferable = transferable;
        this.treeState = treeState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( final ActionEvent e )
    {
        // Keys are the transfer data objects and values are the flavors they came from.
        // LinkedHashMap keeps the order of getSupportedFlavors; if two flavors yield equal data
        // objects, the later flavor replaces the value while the entry keeps its first position.
        LinkedHashMap<Object, DataFlavor> data = new LinkedHashMap<Object, DataFlavor>();
        for( DataFlavor flavor : FileTransferable.getSupportedFlavors() )
        {
            // A flavor that throws UnsupportedFlavorException or IOException, or yields null, is
            // left out. If none can be read, the empty map is still passed to the paste task.
            try
            {
                Object transferData = transferable.getTransferData( flavor );
                if( transferData != null )
                {
                    data.put( transferData, flavor );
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
        AsyncCallback<Folder,Integer> worker = new AsyncCallback<Folder,Integer>()
        {

            public Folder execute() throws Exception
            {
                addPropertyChangeListener( new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange( PropertyChangeEvent evt )
                    {
                        // Entering the CANCEL state both cancels the paste task and releases the
                        // tree state.
                        if( AsyncWorker.State.CANCEL == evt.getNewValue() )
                        {
                            transferTask.cancel();
                            treeState.onLoadComplete();
                        }
                    }
                } );
                // A null target skips the paste and returns null, so handleResult fires no events
                // but still calls onLoadComplete.
                if( target != null )
                {
                    transferTask.pasteFromMap(
                                                              SwingUtilities.getWindowAncestor( ResourceUtils.getComponent( e.getSource() ) ),
                                                              target, this, data );
                    return target;
                }
                return null;
            }

            @Override
            public void onFailure( Throwable caught )
            {
                caught.printStackTrace();
                JOptionPane.showMessageDialog( ResourceUtils.getComponent( e.getSource() ), caught.getMessage(),
                                               Messages.getMsg( "gui.label.error" ),
                                               JOptionPane.ERROR_MESSAGE );
                // The refresh after a failure targets the selected folder, which need not be the
                // paste target.
                structure.fireFolderChanged( this, selection.getSelectedFolder() );
                structure.fireFilesChanged( this, selection.getSelectedFolder(),
                                                      selection.getSelectedFolder().getFiles().toArray( new FileItem[0] ) );
                treeState.onLoadComplete();
            }

            public void handleResult( Folder result )
            {
                if( result != null )
                {
                    structure.fireFolderChanged( this, result );
                    structure.fireFilesChanged( this, result,
                                                          result.getFiles().toArray( new FileItem[0] ) );
                }
                // Runs even when the result is null.
                treeState.onLoadComplete();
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
