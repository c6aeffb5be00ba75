package com.inet.lib.swing.control;

import java.awt.Component;

import javax.swing.JDialog;

import com.inet.swing.control.ControlManager;

/**
 * Creates the dialogs that show the controls of a control manager.
 */
public class ControlDialog
{
    private ControlDialog()
    {
        // static helpers only
    }

    /**
     * Creates a modal dialog with the controls of the manager and the buttons to commit or cancel.
     *
     * @param manager the manager of the controls
     * @param parent the component over which the dialog opens, may be null
     * @param title the title
     * @return the dialog, not yet visible
     */
    public static JDialog create( ControlManager manager, Component parent, String title )
    {
        // The full name is needed because this class has the same simple name as the one it calls.
        return com.inet.swing.control.ControlDialog.create( manager, parent, title );
    }
}
