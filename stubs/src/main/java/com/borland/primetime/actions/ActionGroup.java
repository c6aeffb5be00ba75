// Stand-in for the JBuilder OpenTools API's action group: a named group of actions (and of
// nested groups) that the IDE shows as a menu, a popup menu or a tool bar.
package com.borland.primetime.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * A named group of actions and nested groups.
 */
public class ActionGroup
{
    private final String       name;

    private final List<Object> items = new ArrayList<>();

    private boolean            popup;

    private boolean            enabled = true;

    /**
     * Creates an empty group.
     *
     * @param name the name shown for the group
     */
    public ActionGroup( String name )
    {
        this.name = name;
    }

    /**
     * Adds an action.
     *
     * @param action the action
     */
    public void add( Action action )
    {
        items.add( action );
    }

    /**
     * Adds a nested group.
     *
     * @param group the group
     */
    public void add( ActionGroup group )
    {
        items.add( group );
    }

    /**
     * Sets whether the group is shown as a popup (sub) menu.
     *
     * @param popup true for a popup menu
     */
    public void setPopup( boolean popup )
    {
        this.popup = popup;
    }

    /**
     * Enables or disables the whole group.
     *
     * @param enabled the new state
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return name + (popup ? " (popup)" : "") + (enabled ? "" : " (disabled)") + items;
    }
}
