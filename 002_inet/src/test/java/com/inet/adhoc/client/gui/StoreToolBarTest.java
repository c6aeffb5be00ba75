/*
 * Checks which buttons of StoreToolBar are visible for the three flags passed to updateVisibility,
 * on the event thread. Each visible button is named by the class of its action, so a whole state
 * can be compared as one list in component order. A new toolbar shows nothing, the second flag
 * alone shows the two dump buttons, and all three flags show all five buttons.
 */
package com.inet.adhoc.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.client.RepositoryManager;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.actions.DeleteStoreAction;
import com.inet.adhoc.client.gui.actions.LoadDumpAction;
import com.inet.adhoc.client.gui.actions.SaveDumpAction;
import com.inet.adhoc.client.gui.actions.SaveReportAction;
import com.inet.adhoc.client.gui.actions.StoreSaveAction;
import com.inet.adhoc.io.DefaultRequestFactory;

/**
 * The tool bar of the ad hoc wizard with the store, delete, save report, save dump and load dump buttons.
 */
public class StoreToolBarTest
{
    @Test
    void showsTheButtonsThatTheClientStateAllows() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            StoreToolBar toolBar = new StoreToolBar( new WizardPanel( new RepositoryManager( null, new DefaultRequestFactory(), false ) ) );
            // Before any call to updateVisibility, no button is visible.
            assertEquals( 0, visibleButtons( toolBar ).size() );

            toolBar.updateVisibility( false, true, false );
            assertEquals( List.of( "save dump", "load dump" ), visibleButtons( toolBar ) );

            // With all flags true, the store, delete and save report buttons join the dump
            // buttons, in that order ahead of them.
            toolBar.updateVisibility( true, true, true );
            assertEquals( List.of( "store", "delete", "save report", "save dump", "load dump" ), visibleButtons( toolBar ) );
        } );
    }

    /**
     * @param toolBar the tool bar
     * @return the visible buttons of the tool bar from left to right, each named by its action
     */
    private static List<String> visibleButtons( StoreToolBar toolBar )
    {
        // Walks the toolbar's direct children and keeps only visible JButtons, so separators and
        // hidden buttons are skipped.
        List<String> names = new ArrayList<String>();
        for( Component component : toolBar.getComponents() )
        {
            if( component instanceof JButton && component.isVisible() )
            {
                names.add( name( (JButton)component ) );
            }
        }
        return names;
    }

    private static String name( JButton button )
    {
        Action action = button.getAction();
        // Any other action falls back to String.valueOf, so an unexpected button still appears in
        // a failing assertion instead of being dropped, and a button without an action shows as
        // "null".
        return action instanceof StoreSaveAction ? "store"
                        : action instanceof DeleteStoreAction ? "delete"
                        : action instanceof SaveReportAction ? "save report"
                        : action instanceof SaveDumpAction ? "save dump"
                        : action instanceof LoadDumpAction ? "load dump" : String.valueOf( action );
    }
}
