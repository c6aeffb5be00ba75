package com.inet.lib.swing.control;

/**
 * A panel that is a control of a control dialog.
 */
public class ControlPanel extends com.inet.swing.control.ControlPanel
{
    /**
     * Creates the panel.
     *
     * @param name the name of the control, shown as title
     */
    public ControlPanel( String name )
    {
        // Adds no behavior of its own.
        super( name );
    }
}
