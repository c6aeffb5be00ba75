/*
 * Stand-in for the Swing library's searchable component: a component that names the objects to activate when a
 * search finds something in it.
 */
package com.inet.swing.search;

/**
 * A component that a search can find. The activate objects are made visible, e.g. selected in a list, when the
 * search shows a match inside the component.
 */
public interface Searchable
{
    /**
     * Sets the objects that are activated when a match in this component is shown.
     * @param objects the objects
     */
    public void setActivateObjects( Object[] objects );
}
