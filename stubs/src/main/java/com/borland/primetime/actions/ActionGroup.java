// Stand-in for the JBuilder OpenTools API's action group: a named group of actions (and of
// nested groups) that the IDE shows as a menu, a popup menu or a tool bar, enabled as a whole; tells its
// listeners when it is enabled or disabled.
package com.borland.primetime.actions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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

    private final PropertyChangeSupport listeners = new PropertyChangeSupport( this );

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
        boolean old = this.enabled;
        this.enabled = enabled;
        listeners.firePropertyChange( "enabled", old, enabled );
    }

    /**
     * Whether the group is enabled.
     *
     * @return the state
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Whether the group is shown as a popup (sub) menu.
     *
     * @return true for a popup menu
     */
    public boolean isPopup()
    {
        return popup;
    }

    /**
     * Returns the name shown for the group.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the actions and nested groups in the order they were added.
     *
     * @return the actions and groups
     */
    public List<Object> getItems()
    {
        return items;
    }

    /**
     * Adds a listener that hears when the group is enabled or disabled.
     *
     * @param listener the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        listeners.addPropertyChangeListener( listener );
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
