package com.inet.designer.reportbrowser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.i18n.Messages;
import com.inet.report.Area;
import com.inet.report.Engine;
import com.inet.report.Text;

/**
 * The report tree of the Report tab: a right click on an element's node shows the element's menu, where the press is
 * the popup trigger; a double click on the node of an empty section opens the section dialog.
 */
public class ReportBrowserTest
{
    @Test
    void showsTheMenuOfAnElementAndOpensTheDialogOfASection() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        // This text's node is the one that is right-clicked.
        Text text = engine.getArea( 0 ).getSection( 0 ).addText( 100, 100, 2000, 300 );
        JTree tree = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            ReportBrowser browser = ReportBrowser.getInstance();
            ( (JTabbedPane)browser.getParent() ).setSelectedComponent( browser );
            return RunningDesigner.find( browser, JTree.class, "ReportBrowserTree" );
        } );
        assertTrue( RunningDesigner.onEdt( () -> {
            click( tree, text, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1 );
            JPopupMenu menu = DesignElement.getPopupMenu();
            // The menu must be visible and must have been opened from the tree, not from another
            // component.
            boolean shown = menu.isShowing() && menu.getInvoker() == tree;
            // The menu is hidden so it is not left open during the double click that follows.
            menu.setVisible( false );
            return shown;
        } ) );
        // Area 3 of an empty engine holds no elements.
        Area footer = engine.getArea( 3 );
        // This uses invokeLater because the section dialog is modal. The test thread waits for it
        // by its title and then closes it.
        SwingUtilities.invokeLater( () -> {
            click( tree, footer, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 2 );
            click( tree, footer, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, 2 );
        } );
        RunningDesigner.dialog( Messages.getMsg( "SectionDialog.title" ) ).dispose();
    }

    /**
     * Sends a mouse event to the row of the tree whose node holds the report component, as on Linux, where the press of
     * the right button is the popup trigger.
     */
    private static void click( JTree tree, Object component, int id, int modifiers, int button, int count )
    {
        for( int row = 0; row < tree.getRowCount(); row++ )
        {
            // Rows are expanded while walking, so child rows are added and the row count grows
            // during the loop.
            tree.expandRow( row );
            if( ( (DefaultMutableTreeNode)tree.getPathForRow( row ).getLastPathComponent() ).getUserObject() == component )
            {
                Rectangle bounds = tree.getRowBounds( row );
                // Only a button 3 event is marked as the popup trigger, as on Linux where the
                // press opens the menu.
                tree.dispatchEvent( new MouseEvent( tree, id, System.currentTimeMillis(), modifiers, bounds.x + 5, bounds.y + 5, count,
                                                    button == MouseEvent.BUTTON3, button ) );
                return;
            }
        }
    }
}
