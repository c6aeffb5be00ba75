/*
 * Tests VisualLinkPanel with the tables Customers at (20, 20) and Orders at (400, 20), joined on
 * their CustomerID fields and shown in a 700 by 300 frame. A link is hovered by sending synthetic
 * mouse moves across the gap between the tables until the panel returns a tooltip, and Delete is
 * run by calling the "VisualLink.delete" action from the action map. Delete removes the join while
 * the link is hovered, but keeps it once the pointer has left the panel or the link's popup menu
 * was cancelled. Each test runs on the event thread, and the frame is disposed after each one.
 */
package com.inet.adhoc.client.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;

/**
 * The links between the tables of the visual linking panel and the Delete key, which removes the hovered link.
 */
public class VisualLinkPanelTest
{
    private JFrame frame;

    private VisualLinkPanel panel;

    /**
     * The join is kept so the tests can read its link count after Delete.
     */
    private TableJoin join;

    @BeforeEach
    void showTwoLinkedTables() throws Exception
    {
        // the pointer stays outside of the window
        new Robot().mouseMove( 0, 0 );
        SwingUtilities.invokeAndWait( () -> {
            panel = new VisualLinkPanel();
            ReportField customerId = new ReportField( "CustomerID", "Customers", 6 );
            ReportField orderCustomerId = new ReportField( "CustomerID", "Orders", 6 );
            panel.addTable( table( "Customers", customerId, new ReportField( "City", "Customers", 11 ) ), new Point( 20, 20 ) );
            panel.addTable( table( "Orders", new ReportField( "OrderId", "Orders", 6 ), orderCustomerId ), new Point( 400, 20 ) );
            join = new TableJoin( customerId, orderCustomerId, 0, 0 );
            // The joins are copied into an ArrayList because the list from Arrays.asList has a
            // fixed size.
            panel.setJoins( new ArrayList<TableJoin>( Arrays.asList( join ) ) );
            frame = new JFrame();
            frame.add( panel );
            // A width of 700 leaves room for the Orders table at x 400 and for the gap where the
            // link is drawn.
            frame.setBounds( 50, 50, 700, 300 );
            frame.setVisible( true );
            frame.validate();
        } );
    }

    @AfterEach
    void closeFrame() throws Exception
    {
        // Disposing the frame after each test keeps windows from piling up across tests.
        SwingUtilities.invokeAndWait( () -> frame.dispose() );
    }

    private static TableSource2 table( String name, ReportField... fields )
    {
        TableSource2 table = new TableSource2( 0, "Sample Database", new QualifiedName( null, "PUBLIC", name ) );
        table.setFields( new ArrayList<ReportField>( Arrays.asList( fields ) ) );
        return table;
    }

    @Test
    void deleteRemovesTheHoveredLink() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            assertNotNull( hoverLink() );
            pressDelete();
            // Both counts fall to zero, so deleting the only link also removes the join from the
            // panel.
            assertEquals( 0, join.getLinkCount() );
            assertEquals( 0, panel.getJoins().size() );
        } );
    }

    @Test
    void deleteKeepsTheLinkAfterThePointerLeftThePanel() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            Point link = hoverLink();
            assertNotNull( link );
            // The exit event lies at x -5, left of the panel, at the link's height; after it
            // Delete must leave the link count and the join list at 1.
            panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, -5, link.y, 0, false ) );
            pressDelete();
            assertEquals( 1, join.getLinkCount() );
            assertEquals( 1, panel.getJoins().size() );
        } );
    }

    @Test
    void deleteKeepsTheLinkAfterItsMenuWasCancelled() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            Point link = hoverLink();
            assertNotNull( link );
            // A right-button press flagged as a popup trigger at the link opens the link's menu,
            // which is then the first element of the selected menu path.
            panel.dispatchEvent( new MouseEvent( panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, link.x, link.y, 1, true, MouseEvent.BUTTON3 ) );
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            JPopupMenu popup = (JPopupMenu)path[0];
            // a click outside the menu cancels it, as its listeners are told before it hides
            for( PopupMenuListener listener : popup.getPopupMenuListeners() )
            {
                listener.popupMenuCanceled( new PopupMenuEvent( popup ) );
            }
            // The menu is closed only after its listeners were told of the cancel.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            pressDelete();
            assertEquals( 1, join.getLinkCount() );
            assertEquals( 1, panel.getJoins().size() );
        } );
    }

    /**
     * Moves the mouse over the panel between the tables until a link is hovered.
     *
     * @return the point of the hovered link, or null if none was found
     */
    private Point hoverLink()
    {
        TableSourcePane[] tables = panel.getTablePanels();
        // Left and right are chosen by x, so the order that getTablePanels returns does not
        // matter.
        Rectangle left = tables[0].getX() < tables[1].getX() ? tables[0].getBounds() : tables[1].getBounds();
        Rectangle right = tables[0].getX() < tables[1].getX() ? tables[1].getBounds() : tables[0].getBounds();
        // Steps every second pixel from just right of the left table to the right table's x, over
        // the full panel height.
        for( int x = left.x + left.width + 1; x < right.x; x += 2 )
        {
            for( int y = 0; y < panel.getHeight(); y += 2 )
            {
                MouseEvent move = new MouseEvent( panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false );
                // The move is dispatched before the tooltip is read, so the panel's hover state
                // matches the point being tested.
                panel.dispatchEvent( move );
                if( panel.getToolTipText( move ) != null )
                {
                    return new Point( x, y );
                }
            }
        }
        return null;
    }

    private void pressDelete()
    {
        // The action is run directly, so focus and key bindings play no part in the result.
        panel.getActionMap().get( "VisualLink.delete" ).actionPerformed( new ActionEvent( panel, ActionEvent.ACTION_PERFORMED, "Delete" ) );
    }
}
