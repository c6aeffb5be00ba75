/*
 * Drives the running designer end to end. It builds a report with an Orders table source of two
 * columns, opens it and draws a cross tab in the first section of the first area. It then fills
 * the cross tab's data page through the property dialog and commits it. Finally it paints the page
 * and checks the cross tab's edit part and its cells. Work on components runs on the event thread
 * through RunningDesigner.onEdt, while actions that open the dialog are posted with invokeLater,
 * so the test thread is free to look the dialog up by its title.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.editor.CrossTabEditPart;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.report.CrossTab;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Section;
import com.inet.report.TableSource;

/**
 * A cross tab drawn with the cross tab tool opens its data page; a field added as summarized value is listed there,
 * the page can be committed, and the cross tab is drawn in the report as a table around its header and summary cells,
 * which move with it when it is dragged with the mouse.
 */
public class CrossTabDataPropertiesTest
{
    /**
     * Checks that a summary added on the data page is the one listed and survives a move onto
     * itself, and that the committed cross tab keeps its cells inside its table, also when
     * dragged.
     */
    @Test
    void listsTheAddedSummary() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        // Both columns are picked later in the field browser: Country as a row, Amount as the
        // summarized value.
        TableSource orders = engine.getDatabaseTables().createDatasource( "" ).createTableSource( "Orders" );
        DatabaseField country = orders.addColumn( "Country", 11 );
        DatabaseField amount = orders.addColumn( "Amount", 7 );
        // The cross tab is drawn into this section and read back later as its first element, so
        // the section has to start without elements.
        Section header = engine.getArea( 0 ).getSection( 0 );
        // Opens the report on the event thread and returns the active report editor, whose page is
        // used for the drag, the painting and the editors below.
        DesignerDocument document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );

        // Posted rather than run through onEdt because choosing the cross tab tool and dragging
        // ends in the property dialog, which the test thread looks up next by its title.
        SwingUtilities.invokeLater( () -> {
            InsertMenu.CROSS_TAB_ACTION.actionPerformed( null );
            // The rectangle dragged in the header section sets where the cross tab is placed.
            RunningDesigner.drag( document.getPage(), header, 1000, 60, 5000, 600 );
        } );
        // Title of the dialog for a single element, so the message gets an empty second argument.
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        RunningDesigner.onEdt( () -> {
            // Components are found by class, and also by name where a page holds several of one
            // class, as with the two add buttons.
            CrossTabDataProperties data = RunningDesigner.find( dialog, CrossTabDataProperties.class, null );
            // Each add button takes the field currently selected in the field browser, so the
            // selection is set again before each click.
            RunningDesigner.find( data, FieldBrowser.class, null ).selectField( country );
            RunningDesigner.find( data, JButton.class, "CrosstabPropertiesRowsAddBtn" ).doClick();
            RunningDesigner.find( data, FieldBrowser.class, null ).selectField( amount );
            RunningDesigner.find( data, JButton.class, "CrosstabPropertiesSummaryValuesAddBtn" ).doClick();
            // The count is read before OK is clicked, so adding on the data page must already have
            // changed the cross tab in the report.
            CrossTab crossTab = (CrossTab)header.getElements()[0];
            assertEquals( 1, crossTab.getBody().getSummaryFieldsCount() );
            JList<?> summaries = RunningDesigner.find( data, JList.class, "CrosstabPropertiesSummaryValuesList" );
            // The first entry of the list must equal the first summary field of the cross tab's
            // body.
            assertEquals( crossTab.getBody().getSummaryField( 0 ), summaries.getModel().getElementAt( 0 ) );
            // as a drop of the summary at the insert point above itself
            Method move = summaries.getModel().getClass().getDeclaredMethod( "moveItem", int.class, int.class );
            // moveItem is not public on the model's class, so it is reached by reflection;
            // getDeclaredMethod finds it only when that exact class declares it.
            move.setAccessible( true );
            move.invoke( summaries.getModel(), 0, 0 );
            // A move onto its own position must neither drop nor duplicate the summary, so the
            // count stays 1.
            assertEquals( 1, crossTab.getBody().getSummaryFieldsCount() );
            // verify must report nothing and OK must be enabled for the commit below to go
            // through.
            assertNull( data.verify( true ) );
            assertTrue( dialog.getRootPane().getDefaultButton().isEnabled() );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // Runs after the dialog's OK has been handled.
        RunningDesigner.onEdt( () -> {
            DesignView page = document.getPage();
            // Paints the whole page into an off-screen image of its size before any edit bounds
            // are read.
            Graphics2D graphics = new BufferedImage( page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB ).createGraphics();
            graphics.setClip( 0, 0, page.getWidth(), page.getHeight() );
            page.paint( graphics );
            // Takes the first editor that is a CrossTabEditPart; get() fails the test if the page
            // has none.
            CrossTabEditPart part = (CrossTabEditPart)Arrays.stream( page.getEditors() ).filter( CrossTabEditPart.class::isInstance ).findFirst().get();
            Rectangle table = part.getEditBounds();
            assertFalse( table.isEmpty() );
            // as a properties dialog refreshes the cross tab after its OK
            page.createEditors( new Object[] { part.getElement() } );
            // After the editors are recreated, the page must hold exactly the cross tab's part
            // plus one editor per cell, so recreating adds no duplicates.
            assertEquals( part.getChildren().size() + 1, page.getEditors().length );
            for( DesignElement cell : part.getChildren() )
            {
                // Every cell's edit bounds must lie inside the table's bounds; on failure the
                // message shows both rectangles.
                assertTrue( table.contains( cell.getEditBounds() ), cell.getEditBounds() + " in " + table );
            }
            // Drags the part by 60; the expected X converts these 60 with page.toUnits and adds
            // them to the table's X from before the drag.
            RunningDesigner.dragElement( part, 60 );
            assertEquals( table.x + page.toUnits( 60 ), part.getElement().getX() );
            for( DesignElement cell : part.getChildren() )
            {
                // Each cell's edit bounds must follow its element's new X, so the cells move with
                // the table.
                assertEquals( cell.getElement().getX(), cell.getEditBounds().x );
            }
            return null;
        } );
    }
}
