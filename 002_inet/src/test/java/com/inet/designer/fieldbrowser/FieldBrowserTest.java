/*
 * Opens reports built in code in the running designer and inspects the field browser tree of its
 * window. listedFields walks the tree model depth first and keeps the nodes that carry a field and
 * whose parent has the given kind, so a folder's fields are compared in tree order. find locates
 * the tree inside the panel. The drag test computes its screen points on the event thread, then
 * moves a java.awt.Robot from the test thread and polls the section until the drop has landed.
 */
package com.inet.designer.fieldbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.editor.DesignView;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.PromptField;
import com.inet.report.Section;

/**
 * The field browser of the designer window lists the fields of the report in the active editor, each kind under its
 * own folder, and follows the fields that are added while the report is open. A field dragged from it with the mouse
 * onto the page is a field element.
 */
public class FieldBrowserTest
{
    /**
     * Folder kind that listedFields compares with the parent node's getKind() to pick out the
     * formula fields.
     */
    private static final int FORMULA_FIELDS = 5002;

    /**
     * Folder kind under which the prompt field of the test is expected.
     */
    private static final int PARAMETER_FIELDS = 5004;

    @Test
    void listsTheFieldsOfTheOpenReport() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        FormulaField total = engine.getFields().addFormulaField( "total", "1 + 2", 0 );
        PromptField year = engine.getFields().addPromptField( "year", "Which year?", 6 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // Each read of the tree runs on the event thread, since the browser's model is Swing
        // state.
        assertEquals( Arrays.asList( total ), RunningDesigner.onEdt( () -> listedFields( FORMULA_FIELDS ) ) );
        assertEquals( Arrays.asList( year ), RunningDesigner.onEdt( () -> listedFields( PARAMETER_FIELDS ) ) );

        // Added while the report is already open, so the browser must pick up the field without
        // reopening; the expected order is the order of the folder's nodes.
        FormulaField net = engine.getFields().addFormulaField( "net", "{@total} * 2", 0 );
        assertEquals( Arrays.asList( net, total ), RunningDesigner.onEdt( () -> listedFields( FORMULA_FIELDS ) ) );
    }

    @Test
    void aFieldDraggedOntoThePageIsAFieldElement() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        DatabaseField city = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Customers" ).addColumn( "City", 11 );
        // The test expects exactly one element in this section after the drop.
        Section header = engine.getArea( 0 ).getSection( 0 );
        FieldBrowser tree = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            FieldBrowserPanel panel = DesignerApp.getFieldBrowser();
            ( (JTabbedPane)panel.getParent() ).setSelectedComponent( panel );
            // The window is brought to the front so the robot's mouse events reach it.
            SwingUtilities.getWindowAncestor( panel ).toFront();
            FieldBrowser browser = find( panel );
            // Selecting the field gives its row a selection path, whose bounds become the start of
            // the drag.
            browser.selectField( city );
            return browser;
        } );
        Point[] ends = RunningDesigner.onEdt( () -> {
            // Scrolling first makes sure that the row is on screen; getPathBounds gives its bounds
            // in tree coordinates.
            tree.scrollPathToVisible( tree.getSelectionPath() );
            Rectangle row = tree.getPathBounds( tree.getSelectionPath() );
            // 10 pixels into the row and vertically centred: a row at y 40 with height 20 is
            // pressed at y 50.
            Point from = new Point( row.x + 10, row.y + row.height / 2 );
            DesignView page = ActiveViews.getActiveReportEditor( false ).getPage();
            // The target is 3000 units across and 100 units below the top of the section,
            // converted to pixels by the page.
            Point to = new Point( page.toPixels( 3000 ), page.toPixels( page.findSectionModel( header ).getPosition() + 100 ) );
            // Both points become screen coordinates because the robot works on the screen.
            SwingUtilities.convertPointToScreen( from, tree );
            SwingUtilities.convertPointToScreen( to, page );
            return new Point[] { from, to };
        } );
        // the robot only moves the mouse; without its screenshots it loads no GTK, which the SWT of later tests loads itself
        System.setProperty( "awt.robot.gtk", "false" );
        Robot robot = new Robot();
        robot.setAutoDelay( 20 );
        robot.mouseMove( ends[0].x, ends[0].y );
        robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
        // Twenty steps instead of one jump make the drag pass through points in between. Step i
        // moves i twentieths of the way, so from x 100 to x 300, step 10 is at x 200.
        for( int i = 1; i <= 20; i++ )
        {
            robot.mouseMove( ends[0].x + ( ends[1].x - ends[0].x ) * i / 20, ends[0].y + ( ends[1].y - ends[0].y ) * i / 20 );
        }
        robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
        // The drop is handled after the release. This polls every 100 ms for up to 50 rounds,
        // about five seconds, and stops as soon as the section has an element.
        for( int i = 0; i < 50 && header.getElements().length == 0; i++ )
        {
            Thread.sleep( 100 );
        }
        Element[] dropped = RunningDesigner.onEdt( () -> header.getElements() );
        assertEquals( 1, dropped.length );
        // The element's toString is the failure message, showing what was dropped instead.
        assertTrue( dropped[0] instanceof FieldElement && dropped[0].getField() == city, dropped[0].toString() );
    }

    /**
     * Returns the fields in a folder of the field browser in the designer window.
     */
    private static List<Field> listedFields( int folderKind )
    {
        // Uses the browser of the designer window, which lists the report in the active editor.
        FieldBrowser tree = find( DesignerApp.getFieldBrowser() );
        List<Field> fields = new ArrayList<>();
        // Depth-first enumeration visits every node below and including the root, folders too.
        Enumeration<TreeNode> nodes = ( (FieldTreeNode)tree.getModel().getRoot() ).depthFirstEnumeration();
        while( nodes.hasMoreElements() )
        {
            FieldTreeNode node = (FieldTreeNode)nodes.nextElement();
            // The field check comes first, so a node without a field never has its parent cast or
            // read.
            if( node.getField() != null && ( (FieldTreeNode)node.getParent() ).getKind() == folderKind )
            {
                fields.add( node.getField() );
            }
        }
        return fields;
    }

    private static FieldBrowser find( Container container )
    {
        for( Component child : container.getComponents() )
        {
            // Searches the component tree depth first and returns the first FieldBrowser found, or
            // null when the container holds none.
            FieldBrowser found = child instanceof FieldBrowser ? (FieldBrowser)child
                            : child instanceof Container ? find( (Container)child ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
