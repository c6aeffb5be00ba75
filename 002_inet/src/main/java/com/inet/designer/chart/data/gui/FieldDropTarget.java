package com.inet.designer.chart.data.gui;

import com.inet.report.Field;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

/**
 * A drop target for the fields that are dragged from the field explorer into the tables of the chart dialog.
 */
public abstract class FieldDropTarget extends DropTarget
{

    /**
     * Takes the dropped field out of the transfer and hands it to {@link #dropField(Field, DropTargetDropEvent)}.
     * 
     * @param event the drop event
     */
    @Override
    public synchronized void drop( DropTargetDropEvent event )
    {
        // The drop is accepted before the transfer is read; dropComplete reports whether a field
        // was found.
        event.acceptDrop( DnDConstants.ACTION_COPY );
        Field field = getField( event.getTransferable() );
        dropField( field, event );
        event.dropComplete( field != null );
    }

    /**
     * Called when a field was dropped.
     * 
     * @param field the dropped field, null if the transfer holds no field
     * @param event the drop event
     */
    public abstract void dropField( Field field, DropTargetDropEvent event );

    /**
     * Returns the field of a transfer: a field, or the first of an array of fields.
     */
    private static Field getField( Transferable transferable )
    {
        // The flavors are tried in order and the first that yields a field wins; an empty field
        // array falls through to the next flavor.
        for( DataFlavor flavor : transferable.getTransferDataFlavors() )
        {
            try
            {
                Object data = transferable.getTransferData( flavor );
                if( data instanceof Field[] && ( (Field[])data ).length > 0 )
                {
                    return ( (Field[])data )[0];
                }
                if( data instanceof Field )
                {
                    return (Field)data;
                }
            }
            catch( Exception e )
            {
                // this flavor holds no field, try the next one
            }
        }
        return null;
    }
}
