/*
 * Stand-in for the Swing library's dialog content panel: the content of a dialog that checks and takes over its
 * input when the dialog is confirmed.
 */
package com.inet.swing;

import javax.swing.JPanel;

/**
 * The content of a dialog made by {@link DialogFactory}.
 */
public abstract class DialogPanel extends JPanel
{
    /**
     * Creates the panel.
     * @param title the title of the dialog
     */
    public DialogPanel( String title )
    {
        setName( title );
    }

    /**
     * Returns a description shown above the content.
     * @return the description
     */
    public abstract String getDescription();

    /**
     * Returns the help key.
     * @return the help key
     */
    public abstract String help();

    /**
     * Checks the input.
     * @param quiet true to check without asking the user
     * @return the problem found, or null if the input is ok
     */
    public abstract Object check( boolean quiet );

    /**
     * Takes over the input.
     */
    public abstract void ok();

    /**
     * Discards the input. The default does nothing.
     */
    public void cancel()
    {
    }
}
