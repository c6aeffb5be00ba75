package com.inet.designer.editor.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/**
 * A {@link ClipboardOwner} implementation that ignores the loss of the {@link Clipboard} ownership.
 * 
 */
class NoOpClipboardOwner implements ClipboardOwner {

    /** {@inheritDoc} */
    public void lostOwnership( Clipboard clipboard, Transferable contents ) {
        // do nothing
    }
}
