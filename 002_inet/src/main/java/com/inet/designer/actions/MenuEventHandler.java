package com.inet.designer.actions;

import javax.swing.Action;
import javax.swing.event.MenuListener;

/**
 * A source of menu entries that also listens to the events of the menu it fills.
 */
public interface MenuEventHandler extends MenuListener {

    /**
     * Returns the entries of the menu.
     *
     * @return the actions, {@link DesignerAction#SEPARATOR} for a separator
     */
    public Action[] getActions();
}
