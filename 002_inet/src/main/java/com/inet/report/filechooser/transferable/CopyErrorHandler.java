package com.inet.report.filechooser.transferable;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Handles the different kinds of errors in a cut or copy operation.
 */
public class CopyErrorHandler
{
    /**
     * Once true, this flag stays set for the life of the handler. Both ask methods then return
     * false without showing a dialog.
     */
    private boolean ignoreAll = false;
    private final Component parent;

    /**
     * Creates a new CopyErrorHandler for a specified parent component.
     * 
     * @param parent the component representing the user interface
     */
    public CopyErrorHandler( Component parent )
    {
        this.parent = parent;
    }

    /**
     * Displays a question dialog with the choices of ignoring the current message,
     * ignoring all future messages, or canceling the cut or copy operation.
     * 
     * @param message the message to be displayed.
     * @return true if the operation should be canceled, otherwise false.
     */
    public boolean askIgnoreInfo( String message )
    {
        if( ignoreAll )
        {
            return false;
        }

        String[] options = new String[] {
            "Ignore all", "Ignore", "Cancel"
        };
        // The options map to result indexes: 0 is Ignore all, 1 is Ignore and 2 is Cancel, and
        // Ignore is the default button. Closing the dialog returns CLOSED_OPTION, which counts as
        // cancel.
        int res =
            JOptionPane.showOptionDialog( parent, message, "Error", JOptionPane.YES_NO_CANCEL_OPTION,
                                          JOptionPane.QUESTION_MESSAGE, null, options, options[1] );
        // Only the first option sets the flag, and nothing here clears it again.
        ignoreAll = res == 0;

        return res == 2 || res == JOptionPane.CLOSED_OPTION;
    }

    /**
     * Displays an Error Dialog with the choices of ignoring the current error, ignoring all other errors, or canceling
     * the cut or copy operation.
     * 
     * @param message the message to displayed.
     * @return true if the operation should be canceled, otherwise false.
     */
    public boolean askIgnoreError( String message )
    {
        if( ignoreAll )
        {
            return false;
        }

        String[] options = new String[] {
            "Ignore all", "Ignore", "Cancel"
        };
        // This differs from askIgnoreInfo only in showing the error icon.
        int res =
            JOptionPane.showOptionDialog( parent, message, "Error", JOptionPane.YES_NO_CANCEL_OPTION,
                                          JOptionPane.ERROR_MESSAGE, null, options, options[1] );
        ignoreAll = res == 0;

        return res == 2 || res == JOptionPane.CLOSED_OPTION;
    }

    /**
     * Returns whether all errors will be automatically ignored.
     * 
     * @return true if all errors should be automatically ignored
     */
    public boolean isIgnoringAll()
    {
        return ignoreAll;
    }
}
