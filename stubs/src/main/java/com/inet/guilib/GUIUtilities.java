/*
 * Stand-in for the GUI library's helpers for popup menus.
 */
package com.inet.guilib;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Helpers for popup menus.
 */
public class GUIUtilities
{
    /**
     * Creates a popup menu that closes with the escape key.
     * @return the menu
     */
    public static JPopupMenu createPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        hideOnEscape( menu );
        return menu;
    }

    /**
     * Lets the escape key close a popup menu.
     * @param menu the menu
     */
    public static void hideOnEscape( final JPopupMenu menu )
    {
        menu.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "hidePopup" );
        menu.getActionMap().put( "hidePopup", new AbstractAction()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                menu.setVisible( false );
            }
        } );
    }
}
