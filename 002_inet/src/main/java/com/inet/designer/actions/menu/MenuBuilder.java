package com.inet.designer.actions.menu;

import com.inet.designer.actions.DesignerAction.MenuAction;
import com.inet.designer.actions.DesignerAction.SeparatorAction;
import com.inet.designer.actions.DesignerAction.ToggleAction;
import com.inet.designer.actions.MenuEventHandler;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class contains several methods to create the menus for the MenuBar and the PopUpMenus.
 */
public class MenuBuilder
{
    /**
     * Create a new menu with a placeholder action.
     * 
     * @param name the menu title
     * @param eventHandler the handler that supplies the menu entries
     * @return the new menu
     */
    public static JMenu createMenu(String name, MenuEventHandler eventHandler)
    {
        // The placeholder only supplies the title. buildMenu skips the padding for it, so
        // top-level menus keep their default margin.
        return createSubMenu(new PlaceholderAction(name), eventHandler);
    }

    /**
     * Widens the right margin of the menu by 5 pixels.
     * 
     * @param menu the menu to change
     */
    public static void addMenuPadding(JMenu menu)
    {
        Insets margin = menu.getMargin();
        menu.setMargin(new Insets(margin.top, margin.left, margin.bottom, margin.right + 5));
    }

    /**
     * Create a new menu of an action with the given array of actions.
     * 
     * @param action the action to create the menu
     * @param actions entries for the menu
     * @return new menu with the given action and should contain the given actions
     */
    public static JMenu buildMenu(Action action, Action[] actions)
    {
        JMenu menu = new JMenu(action);

        // Only submenus built from real actions get the extra 5-pixel right margin.
        if (!(action instanceof PlaceholderAction))
        {
            addMenuPadding(menu);
        }

        // Components are named after the action's NAME. When NAME is null the component stays
        // unnamed.
        Object name = action.getValue(Action.NAME);
        if (name != null)
        {
            menu.setName(name.toString());
        }

        // Separators are tested first, then submenus, then checkboxes; any other action becomes a
        // plain item.
        for (Action a : actions)
        {
            if (a instanceof SeparatorAction)
            {
                menu.addSeparator();
            }
            else if (a instanceof MenuAction)
            {
                // A MenuAction must also implement MenuEventHandler or this cast throws. A submenu
                // that lists itself, directly or through its children, would recurse without end.
                menu.add(createSubMenu(a, (MenuEventHandler)a));
            }
            else if (a instanceof ToggleAction)
            {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(a);
                item.setSelected(((ToggleAction)a).isChecked());
                menu.add(item);
                // Actions that share a ButtonGroup under the key "ButtonGroup" become mutually
                // exclusive checkbox items.
                ButtonGroup group = (ButtonGroup)a.getValue("ButtonGroup");
                if (group != null)
                {
                    group.add(item);
                }
            }
            else
            {
                JMenuItem item = menu.add(a);
                Object itemName = a.getValue(Action.NAME);
                if (itemName != null)
                {
                    item.setName(itemName.toString());
                }
            }
        }

        return menu;
    }

    /**
     * Populate the given popup menu with the specified actions.
     * 
     * @param menu the popup menu to fill
     * @param actions entries for the popup menu
     */
    public static void populatePopupMenu(JPopupMenu menu, Action[] actions)
    {
        // Uses the same dispatch order as buildMenu but fills an existing popup instead of
        // creating a menu.
        for (Action a : actions)
        {
            if (a instanceof SeparatorAction)
            {
                menu.addSeparator();
            }
            else if (a instanceof MenuAction)
            {
                menu.add(createSubMenu(a, (MenuEventHandler)a));
            }
            else if (a instanceof ToggleAction)
            {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(a);
                menu.add(item);
                Object name = a.getValue(Action.NAME);
                if (name != null)
                {
                    item.setName(name.toString());
                }
                item.setSelected(((ToggleAction)a).isSelected());
                ButtonGroup group = (ButtonGroup)a.getValue("ButtonGroup");
                if (group != null)
                {
                    group.add(item);
                }
            }
            else
            {
                JMenuItem item = menu.add(a);
                Object name = a.getValue(Action.NAME);
                if (name != null)
                {
                    item.setName(name.toString());
                }
            }
        }
    }

    /**
     * A menu for the given <code>action</code>.
     * 
     * @param action action to create the menu
     * @param eventHandler the handler that supplies the menu entries
     * @return a menu for the given <code>action</code>
     */
    public static JMenu createSubMenu(Action action, MenuEventHandler eventHandler)
    {
        // The entries are read once, when the menu is built. Later changes to what getActions
        // returns do not reach an already built menu.
        return buildMenu(action, eventHandler.getActions());
    }

    /**
     * Action that do nothing, to create a menu with it.
     */
    private static class PlaceholderAction extends AbstractAction
    {

        /**
         * Its actionPerformed does nothing. It exists only so a menu can be created from a title.
         */
        public PlaceholderAction(String name)
        {
            super(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {

        }

    }

}
