/*
 * Stand-in for the Swing library's tristate component: an input that can show "several values" when it edits
 * several objects at once.
 */
package com.inet.swing.widgets;

/**
 * An input that can be in the tristate, i.e. show that the edited objects have different values.
 */
public interface TristateComponent
{
    /**
     * Returns whether the component is in the tristate.
     * @return true if in the tristate
     */
    public boolean isTristate();

    /**
     * Sets whether the component is in the tristate.
     * @param tristate true for the tristate
     */
    public void setTristate( boolean tristate );
}
