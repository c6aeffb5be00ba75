/*
 * Drives the chart dialog as a user would. A report with an Orders table is opened, the Insert
 * chart tool is chosen, and a rectangle is dragged in section 0 of area 0. The test thread then
 * waits for the Chart Properties dialog. Fields reach the data tab by dropping the field browser's
 * selection on the group and data tables, through their drop targets rather than real mouse drags.
 * The first test paints the text tab, confirms with OK, and reads the fields back from the saved
 * and reloaded report. The second sets a group sort by a summary, then clicks the trash icon of
 * the data field that sort uses.
 */
package com.inet.designer.chart.data.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.chart.ChartModelConverter;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartTab;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.data.model.SortOrderModel;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.report.Chart2;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.Section;
import com.inet.report.TableSource;

/**
 * A chart drawn with the chart tool opens the chart dialog; its data tab lists the fields of the report, from which
 * a group field and a data field are dragged into its tables; its text tab, with no text chosen for its font, is
 * drawn. OK puts the fields into the chart, which keeps them when the report is saved and opened again.
 */
public class ChartDataEditorTest
{
    @Test
    void takesTheFieldsDraggedFromItsFieldList( @TempDir Path folder ) throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        TableSource orders = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" );
        DatabaseField customer = orders.addColumn( "CustomerID", 11 );
        DatabaseField amount = orders.addColumn( "OrderAmount", 7 );
        Section header = engine.getArea( 0 ).getSection( 0 );
        // The report is opened on the event thread, and the editor it returns supplies the page on
        // which the chart rectangle is dragged.
        DesignerDocument document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );

        // The chart tool and the drag are queued with invokeLater, so the test thread is free to
        // wait, by its title, for the dialog that the drag brings up.
        SwingUtilities.invokeLater( () -> {
            InsertMenu.CHART_ACTION.actionPerformed( null );
            RunningDesigner.drag( document.getPage(), header, 1000, 60, 5000, 600 );
        } );
        JDialog dialog = RunningDesigner.dialog( Messages.getString( "Chart_Properties" ) );
        RunningDesigner.onEdt( () -> {
            ChartDataEditor data = RunningDesigner.find( dialog, ChartDataEditor.class, null );
            FieldBrowser fields = RunningDesigner.find( data, FieldBrowser.class, null );
            drag( fields, customer, data.getGroups().getTable() );
            drag( fields, amount, data.getDataPanel().getTable() );
            ChartPropertiesDialog properties = ChartPropertiesDialog.getInstance();
            // The text tab is selected and the whole root pane painted into an off-screen image of
            // its size. This draws that tab while no text is chosen for its font.
            properties.setSelected( properties.getTab( ChartTab.TEXT ) );
            JComponent content = dialog.getRootPane();
            // validate lays out the newly selected tab first, so its components have sizes when
            // painted.
            content.validate();
            Graphics2D graphics = new BufferedImage( content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB ).createGraphics();
            graphics.setClip( 0, 0, content.getWidth(), content.getHeight() );
            content.paint( graphics );
            return null;
        } );
        RunningDesigner.onEdt( () -> {
            // OK is the dialog's default button. It must be enabled once a group field and a data
            // field are set.
            JButton ok = dialog.getRootPane().getDefaultButton();
            assertTrue( ok.isEnabled() );
            ok.doClick();
            return null;
        } );

        File file = folder.resolve( "chart.rpt" ).toFile();
        RDC.saveEngine( file, engine );
        // The chart is the first element of the reloaded section. Converting it into the dialog's
        // model on the event thread gives the group and data fields, which are compared by name.
        Chart2 reopened = (Chart2)RDC.loadEngine( file ).getArea( 0 ).getSection( 0 ).getElements()[0];
        DataModel data = RunningDesigner.onEdt( () -> ChartModelConverter.createChartModel( reopened ).getDataModel() );
        assertEquals( customer.getName(), data.getGroups()[0].getField().getName() );
        assertEquals( amount.getName(), data.getDataSpec().getField( 0 ).getField().getName() );
    }

    /**
     * With two groups, of which the first sorts by the summary of the second data field, a click on that field's trash
     * icon leaves the field in the chart.
     */
    @Test
    void keepsTheSummaryThatTheFirstGroupSortsBy() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        TableSource orders = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" );
        DatabaseField customer = orders.addColumn( "CustomerID", 11 );
        DatabaseField amount = orders.addColumn( "OrderAmount", 7 );
        DatabaseField freight = orders.addColumn( "Freight", 7 );
        Section header = engine.getArea( 0 ).getSection( 0 );
        DesignerDocument document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );

        SwingUtilities.invokeLater( () -> {
            InsertMenu.CHART_ACTION.actionPerformed( null );
            RunningDesigner.drag( document.getPage(), header, 1000, 60, 5000, 600 );
        } );
        JDialog dialog = RunningDesigner.dialog( Messages.getString( "Chart_Properties" ) );
        // The editor is returned so that the later click, queued from this thread, can reach its
        // data table.
        ChartDataEditor data = RunningDesigner.onEdt( () -> {
            ChartDataEditor editor = RunningDesigner.find( dialog, ChartDataEditor.class, null );
            FieldBrowser browser = RunningDesigner.find( editor, FieldBrowser.class, null );
            drag( browser, customer, editor.getGroups().getTable() );
            drag( browser, amount, editor.getDataPanel().getTable() );
            // Freight becomes the second data field by a direct add rather than a drop. setTwoRows
            // gives the editor its second group.
            editor.getDataPanel().addField( freight );
            editor.getGroups().setTwoRows( true );
            SortOrderModel order = new SortOrderModel();
            // Summary index 1 refers to the second data field, Freight, as index 0 is OrderAmount.
            // Sort 4 is passed as it stands.
            order.setSummaryIndex( 1 );
            editor.getGroups().getFirstGroup().setSort( 4 );
            editor.getGroups().getFirstGroup().setBySummaryOrder( order );
            return editor;
        } );
        // The click is queued with invokeLater because it brings up an error dialog that the test
        // thread waits for.
        SwingUtilities.invokeLater( () -> {
            JTable table = data.getDataPanel().getTable();
            // Row 1, column 3 is the trash cell of the second data field, and the click lands 5
            // pixels inside its corner.
            Rectangle trash = table.getCellRect( 1, 3, true );
            table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, 0, 0, trash.x + 5, trash.y + 5, 1, false ) );
        } );
        // The error dialog shows that the removal was refused. Closing it and then the chart
        // dialog leaves the field list to check.
        JDialog error = RunningDesigner.dialog( "Error" );
        DataFieldList fields = RunningDesigner.onEdt( () -> {
            error.dispose();
            return data.getDataPanel().getModel();
        } );
        RunningDesigner.onEdt( () -> {
            dialog.dispose();
            return null;
        } );
        // Both fields remain, with Freight still second.
        assertEquals( 2, fields.getFieldCount() );
        assertEquals( freight.getName(), fields.getField( 1 ).getField().getName() );
    }

    /**
     * Selects a field in the field list and drops what the list drags, its selected fields, on the first row of a
     * table.
     */
    private static void drag( FieldBrowser fields, DatabaseField field, JTable table )
    {
        fields.selectField( field );
        // The transferable carries whatever the browser has selected after selectField, the
        // content a drag from the list would carry.
        Transferable dragged = new ObjectTransferable( fields.getSelectedFields() );
        DropTarget target = table.getDropTarget();
        // The drop event is subclassed so that getTransferable returns that content instead of
        // reading it from a drag session. Point 5,5 lies in the table's first row, and copy is
        // both the drop action and the source actions.
        target.drop( new DropTargetDropEvent( target.getDropTargetContext(), new Point( 5, 5 ), DnDConstants.ACTION_COPY,
                                              DnDConstants.ACTION_COPY )
        {
            @Override
            public Transferable getTransferable()
            {
                return dragged;
            }
        } );
    }
}
