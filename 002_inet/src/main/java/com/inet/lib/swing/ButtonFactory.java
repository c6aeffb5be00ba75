package com.inet.lib.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Creates buttons and tool bars in the style of the dialogs.
 */
public class ButtonFactory
{
    /**
     * Only static forwarders, so there are no instances.
     */
    private ButtonFactory()
    {
        // static helpers only
    }

    /**
     * Creates a tool bar that can not be moved.
     *
     * @param orientation SwingConstants.HORIZONTAL or VERTICAL
     * @return the tool bar
     */
    public static JToolBar createFixedToolBar( int orientation )
    {
        // Forwards unchanged, so the look of the tool bar comes from com.inet.swing.ButtonFactory.
        return com.inet.swing.ButtonFactory.createFixedToolBar( orientation );
    }

    /**
     * Creates a button of a tool bar for an action.
     *
     * @param action the action
     * @param toolTip the tool tip, null for the one of the action
     * @return the button
     */
    public static JButton createToolBarButton( Action action, String toolTip )
    {
        // A null tool tip is passed on as it is.
        return com.inet.swing.ButtonFactory.createToolBarButton( action, toolTip );
    }
}
