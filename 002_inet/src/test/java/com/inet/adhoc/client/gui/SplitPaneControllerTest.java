/*
 * Runs SplitPaneController against a horizontal split pane of two empty panels, with every step on
 * the event thread through invokeAndWait. One test checks that moveDivider puts the divider at the
 * pane's minimum divider location plus the given size. The other two check that the maximize
 * command and the second button move the divider to the minimum location, and that the minimize
 * command and the first button move it to the width minus the divider size.
 */
package com.inet.adhoc.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The controller that moves the divider of a split pane.
 */
public class SplitPaneControllerTest
{
    /**
     * Size and layout are set before the divider, so the minimum location and the width that the
     * assertions read come from a 500 by 300 pane.
     */
    private static JSplitPane splitPane( int dividerLocation )
    {
        JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel() );
        splitPane.setSize( 500, 300 );
        splitPane.doLayout();
        splitPane.setDividerLocation( dividerLocation );
        return splitPane;
    }

    @Test
    void moveDividerGivesTheSideItsMinimumSize() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            JSplitPane splitPane = splitPane( 50 );
            // Starting from 50, the expected location is the minimum location plus 120, so the
            // result depends on the size passed and not on where the divider was.
            new SplitPaneController( splitPane ).moveDivider( "left", 120 );
            assertEquals( splitPane.getMinimumDividerLocation() + 120, splitPane.getDividerLocation() );
        } );
    }

    @Test
    void minimizeAndMaximizeMoveTheDividerToTheEnds() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            JSplitPane splitPane = splitPane( 200 );
            SplitPaneController controller = new SplitPaneController( splitPane );
            // Maximize moves the divider to the minimum location, which gives the right component
            // most of the room.
            controller.actionPerformed( new ActionEvent( splitPane, ActionEvent.ACTION_PERFORMED, "ACTION_MAXIMIZE" ) );
            assertEquals( splitPane.getMinimumDividerLocation(), splitPane.getDividerLocation() );
            controller.actionPerformed( new ActionEvent( splitPane, ActionEvent.ACTION_PERFORMED, "ACTION_MINIMIZE" ) );
            // With a width of 500 and a divider size of d, minimize puts the divider at 500 minus
            // d, the far right end.
            assertEquals( splitPane.getWidth() - splitPane.getDividerSize(), splitPane.getDividerLocation() );
        } );
    }

    @Test
    void theButtonsMinimizeAndMaximize() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            JSplitPane splitPane = splitPane( 200 );
            // The assertions show that the second button acts as maximize and the first as
            // minimize.
            JButton[] buttons = new SplitPaneController( splitPane ).getButtons();
            buttons[1].doClick();
            assertEquals( splitPane.getMinimumDividerLocation(), splitPane.getDividerLocation() );
            buttons[0].doClick();
            assertEquals( splitPane.getWidth() - splitPane.getDividerSize(), splitPane.getDividerLocation() );
        } );
    }
}
