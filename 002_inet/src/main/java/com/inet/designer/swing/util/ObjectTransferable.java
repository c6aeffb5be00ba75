package com.inet.designer.swing.util;

import com.inet.logging.LogManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;

/**
 * Wrapper for Drag&Drop of an object to another drag source.
 *
 */
public class ObjectTransferable implements Transferable, Serializable {

    /**
     * the object to transfer.
     */
    private Object transferObject;
    /**
     * the dataflavors.
     */
    private DataFlavor flavors[];

    /**
     * Creates an ObjectTransferable wrapper.
     * @param transferObject The object to transfer
     */
    public ObjectTransferable(Object transferObject) {
        this.transferObject = transferObject;
         try {
             // A JVM-local object reference flavor passes the object itself, without serializing
             // it, so a drop only works inside the same VM.
             flavors = new DataFlavor[]{new DataFlavor("application/x-java-jvm-local-objectref")};
         }
         catch (Exception e) {
             LogManager.getApplicationLogger().warn(e);
         }
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        // Returns the same instance that was wrapped, not a copy.
        return transferObject;
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the one flavor created in the constructor is accepted.
        return flavors[0].equals(flavor);
    }

}
