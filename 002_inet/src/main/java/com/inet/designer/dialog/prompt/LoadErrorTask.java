/*
 * Shows a modal error dialog with the message of the exception that stopped a FileLoadThread,
 * parented to the loading thread's window; it is queued onto the event dispatch thread. A null
 * message appears as the word "null" in the text.
 */
package com.inet.designer.dialog.prompt;

import javax.swing.JOptionPane;

/**
 * Error task for SqlEditor.importQuery()
 */
class LoadErrorTask implements Runnable
{
    final String message;

    final FileLoadThread owner;

    LoadErrorTask( FileLoadThread fileLoadThread, String message )
    {
        this.owner = fileLoadThread;
        this.message = message;
    }

    /**
     * {@inheritDoc}
     */
    public void run()
    {
        JOptionPane.showMessageDialog( owner.window, "Could not open file: " + message, "Error opening file",
                                       JOptionPane.ERROR_MESSAGE );
    }
}
