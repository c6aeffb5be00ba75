package com.inet.lib.swing.control;

import com.inet.swing.control.Control;

/**
 * Manages the controls of a dialog: it verifies, commits and rolls back their input.
 */
public class ControlManager extends com.inet.swing.control.ControlManager
{
    /**
     * Creates a manager without controls.
     */
    protected ControlManager()
    {
        // controls are added by subclasses
    }

    /**
     * Creates a manager of controls.
     *
     * @param controls the controls
     */
    public ControlManager( Control[] controls )
    {
        // Adds no behavior; it only gives the manager a name in this package.
        super( controls );
    }
}
