package com.inet.lib.swing;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Helper functions for Swing components.
 */
public class SwingFunctions
{
    private SwingFunctions()
    {
        // static helpers only
    }

    /**
     * Gives a split pane the flat look of the dialogs: no borders and a thin divider.
     *
     * @param splitPane the split pane
     */
    public static void configureSplitPane( JSplitPane splitPane )
    {
        splitPane.setBorder( BorderFactory.createEmptyBorder() );
        splitPane.setDividerSize( 5 );
        // Components are resized while the divider is dragged, not only when it is released.
        splitPane.setContinuousLayout( true );
        // Only a basic UI exposes a divider component with its own border; other UIs keep their
        // divider look.
        if( splitPane.getUI() instanceof BasicSplitPaneUI )
        {
            ( (BasicSplitPaneUI)splitPane.getUI() ).getDivider().setBorder( BorderFactory.createEmptyBorder() );
        }
    }
}
