/*
 * Stand-in for the Swing library's helper functions for buttons and borders.
 */
package com.inet.swing;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Helper functions for Swing components.
 */
public class SwingFunctions
{
    /**
     * Makes the buttons mutually exclusive: selecting one deselects the others.
     * @param buttons the buttons
     */
    public static void mutex( AbstractButton... buttons )
    {
        ButtonGroup group = new ButtonGroup();
        for( AbstractButton button : buttons )
        {
            group.add( button );
        }
    }

    /**
     * Sorts the buttons of a dialog, given in the order OK, Cancel, ..., into the order of the platform: on macOS
     * the confirming button is the last one.
     * @param buttons the buttons, sorted in place
     */
    public static void sortButtons( JButton[] buttons )
    {
        if( System.getProperty( "os.name", "" ).toLowerCase().startsWith( "mac" ) )
        {
            for( int i = 0, j = buttons.length - 1; i < j; i++, j-- )
            {
                JButton b = buttons[i];
                buttons[i] = buttons[j];
                buttons[j] = b;
            }
        }
    }

    /**
     * Creates a border that draws a line on one side.
     * @param side 0 top, 1 left, 2 bottom, 3 right
     * @return the border
     */
    public static Border createSideBorder( int side )
    {
        Color color = UIManager.getColor( "Separator.foreground" );
        if( color == null )
        {
            color = Color.GRAY;
        }
        return BorderFactory.createMatteBorder( side == 0 ? 1 : 0, side == 1 ? 1 : 0, side == 2 ? 1 : 0, side == 3 ? 1 : 0, color );
    }
}
