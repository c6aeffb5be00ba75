package com.inet.lib.swing.control;

import com.inet.swing.control.Control;

/**
 * A group of controls that work as one: they are verified, committed and rolled back together.
 */
public class CompositeControl extends ControlGroup
{
    /**
     * Creates the group without controls.
     */
    protected CompositeControl()
    {
        // controls are added by subclasses
    }

    /**
     * Creates the group.
     *
     * @param controls the controls
     */
    public CompositeControl( Control[] controls )
    {
        // This class adds no behavior; the controls are kept by ControlGroup.
        super( controls );
    }
}
