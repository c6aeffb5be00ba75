/*
 * Decides, while data is dragged over a component, whether a copy may be dropped there, and passes
 * accepted drops to a paste action. Drag enter, over and action-change events all go through
 * updateDropAction, which gets the target folder from findDropTarget and then accepts or rejects
 * the drag. On a JTree, findDropTarget also keeps the node under the pointer in hoveredNode and in
 * the tree's dropTargetNode client property, and it repaints the old and new rows. On other
 * components the target is the selected folder. A null location, as passed by dragExit and the
 * drop callback, clears the highlight.
 */
package com.inet.report.filechooser.transferable;

import com.inet.report.filechooser.actions.PasteFlavorsAction;
import com.inet.report.filechooser.directorytree.DirectoryTreeListener;
import com.inet.report.filechooser.directorytree.DropTargetNode;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * DropListener, this listens for dropped files or directories and copies them to the node under the drop location.
 *
 */
public class FileDropListener implements DropTargetListener
{
    private final FileSelection selectionModel;

    private DropTargetNode hoveredNode;

    private final TreeStructure structure;

    private final ClipboardFileCopier handler;

    /**
     * Initialize the listener.
     * 
     * @param selectionModel the model
     * @param structure the tree sturcture
     * @param handler the copy and paste handler
     */
    public FileDropListener( FileSelection selectionModel, TreeStructure structure, ClipboardFileCopier handler )
    {
        this.selectionModel = selectionModel;
        this.structure = structure;
        this.handler = handler;
    }

    @Override
    public void dragEnter( DropTargetDragEvent dtde )
    {
        updateDropAction( dtde );
    }

    @Override
    public void dragExit( DropTargetEvent dte )
    {
        findDropTarget( dte.getDropTargetContext(), null );
    }

    @Override
    public void dragOver( DropTargetDragEvent dtde )
    {
        updateDropAction( dtde );
    }

    @Override
    public void drop( final DropTargetDropEvent dtde )
    {
        // The drop is accepted as a copy without checking again. The target can still be null
        // here, when the pointer is over no node or over a search result.
        dtde.acceptDrop( DnDConstants.ACTION_COPY );
        Transferable transferable = dtde.getTransferable();

        FolderEntry dest = findDropTarget( dtde.getDropTargetContext(), dtde.getLocation() );

        // The paste runs at once through actionPerformed, with the drop component as the event
        // source. The drop is reported complete, and the highlight cleared, only when the action
        // calls refresh on this callback.
        new PasteFlavorsAction( handler, selectionModel, structure, dest, transferable, new DirectoryTreeListener()
        {
            @Override
            public void refresh()
            {
                FileDropListener.this.findDropTarget( dtde.getDropTargetContext(), null );
                dtde.dropComplete( true );
            }
        } ).actionPerformed( new ActionEvent( dtde.getDropTargetContext().getComponent(), 0, null ) );

    }

    @Override
    public void dropActionChanged( DropTargetDragEvent dtde )
    {
        updateDropAction( dtde );
    }

    private void updateDropAction( DropTargetDragEvent dtde )
    {
        FolderEntry dest = findDropTarget( dtde.getDropTargetContext(), dtde.getLocation() );

        if( dest == null )
        {
            dtde.rejectDrag();
            return;
        }

        // A drop onto the folder that is already selected is refused when the drop component has
        // focus or there is no component. From a component without focus, the same folder is still
        // allowed.
        if( dest.equals( selectionModel.getNode() ) )
        {
            Component c = dtde.getDropTargetContext().getComponent();
            if( c == null || c.isFocusOwner() )
            {
                dtde.rejectDrag();
                return;
            }
        }

        // The source must allow copying: ACTION_MOVE (2) & ACTION_COPY (1) gives 0 and is
        // rejected, while ACTION_COPY_OR_MOVE (3) & 1 gives 1 and passes.
        if( ( dtde.getSourceActions() & DnDConstants.ACTION_COPY ) == 0 )
        {
            dtde.rejectDrag();
            return;
        }

        Transferable transferable = dtde.getTransferable();
        try
        {
            Object handle = transferable.getTransferData( FileTransferable.componentFlavor );
            Component comp = dtde.getDropTargetContext().getComponent();

            // Rejects a drag that started in this same component, found by comparing hash codes
            // with the ComponentHandle in the transfer. When there is no component, only a null
            // handle is rejected.
            if( comp == null ? handle == null : handle instanceof ComponentHandle
                && ( (ComponentHandle)handle ).getComponentHash() == comp.hashCode() )
            {
                dtde.rejectDrag();
                return;
            }
        }
        catch( UnsupportedFlavorException ex )
        {
            // Execeptions will occur if this is the flavor doesn't contain a ComponentHandle.
            // We can keep going.
        }
        catch( IOException ex )
        {
            // Do nothing here we can keep going
        }

        // At least one supported flavor other than the component handle must be offered, because
        // the handle holds only a hash code.
        for( DataFlavor flavor : FileTransferable.getSupportedFlavors() )
        {
            if( transferable.isDataFlavorSupported( flavor ) && !FileTransferable.componentFlavor.equals( flavor ) )
            {
                dtde.acceptDrag( DnDConstants.ACTION_COPY );
                return;
            }
        }

        dtde.rejectDrag();
    }

    private FolderEntry findDropTarget( DropTargetContext dtc, Point location )
    {
        Component comp = dtc.getComponent();
        // Keeps the previous node so that its row can be repainted once the highlight leaves it.
        DropTargetNode hovered = hoveredNode;
        FolderEntry ret = null;

        if( comp instanceof JTree )
        {
            JTree tree = (JTree)comp;
            if( hoveredNode != null )
            {
                tree.putClientProperty( "dropTargetNode", null );
                hoveredNode = null;
            }
            if( location != null )
            {
                TreePath path = tree.getPathForLocation( location.x, location.y );
                if( path != null && path.getLastPathComponent() instanceof DropTargetNode )
                {
                    hoveredNode = (DropTargetNode)path.getLastPathComponent();
                    tree.putClientProperty( "dropTargetNode", hoveredNode );
                    tree.paintImmediately( tree.getPathBounds( new TreePath( hoveredNode.getPath() ) ) );
                    ret = hoveredNode.getFileItem();
                }
            }
            // The old row is repainted only when the hovered node changed and the old node was not
            // null; this removes its highlight without painting the current row a second time.
            if( hovered != hoveredNode && hovered != null )
            {
                tree.paintImmediately( tree.getPathBounds( new TreePath( hovered.getPath() ) ) );
            }
        }
        else
        {
            ret = selectionModel.getNode();
        }

        // search results are no valid drop targets
        if( ret instanceof SearchResult2 )
        {
            // A null target makes updateDropAction reject the drag.
            return null;
        }
        return ret;
    }
}
