package com.inet.adhoc.client.page;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.ReportField;

/**
 * Helper methods for drag and drop of fields.
 */
public class DragUtil
{

    /**
     * get the dragged data
     *
     * @param dtde the drop event
     * @return the dragged data (normally a DragTable or FieldList)
     */
    public static Object getDropData( DropTargetDropEvent dtde )
    {
        return readData( dtde.getCurrentDataFlavors(), dtde.getTransferable() );
    }

    /**
     * get the dragged data
     *
     * @param dtde the drag event
     * @return the dragged data (normally a DragTable or FieldList)
     */
    public static Object getDragData( DropTargetDragEvent dtde )
    {
        return readData( dtde.getCurrentDataFlavors(), dtde.getTransferable() );
    }

    /**
     * @param dataFlavors the current flavors, the first one is read
     * @param transferable the transferable
     * @return the dragged item or null if it can not be read
     */
    private static Object readData( DataFlavor[] dataFlavors, Transferable transferable )
    {
        try
        {
            return transferable.getTransferData( dataFlavors[0] );
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /**
     * This method checks if the DropTarget accepts the dragged field.
     *
     * @param target the target
     * @param dtde the drag event
     * @return true, if we accept this drop
     */
    public static boolean acceptsDrag( FieldDropTarget target, DropTargetDragEvent dtde )
    {
        // get the dragged object
        Object dragged = getDragData( dtde );
        // and offer the dragged field to the target to check if the target supports
        // the field
        boolean acceptDrag = true;
        // Data that is neither a DragTable nor a FieldList is accepted. The drop handler then
        // ignores it.
        if( dragged instanceof DragTable )
        {
            acceptDrag = target.acceptField( ( (DragTable)dragged ).getDraggedItem() );
        }
        else
            if( dragged instanceof FieldList )
            {
                acceptDrag = target.acceptField( (ReportField)( (FieldList)dragged ).getSelectedValue() );
            }
        return acceptDrag;
    }

    /**
     * The Transferable which sends on the local data flavor class, so here not serializable classes can be transfered.
     */
    public static class TransferableRef implements Transferable
    {

        private Object reference;

        private DataFlavor[] flavors;

        /**
         * @param element the transferred object
         */
        public TransferableRef( Object element )
        {
            this.reference = element;
            try
            {
                flavors = new DataFlavor[]{new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType )};
            }
            catch( ClassNotFoundException e )
            {
                // If creating the flavor fails, flavors stays null. The other methods then return
                // null or throw.
                XmlUtil.logError( e );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
        {
            // The same reference is returned whatever flavor is requested.
            return reference;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return flavors;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isDataFlavorSupported( DataFlavor flavor )
        {
            return flavors[0].equals( flavor );
        }

    }
}
