/*
 * Checks the Factur-X dialog of the Report menu on the invoice model that the started plugins
 * provide. Each test opens a report and waits in openDialog until a showing dialog holds a table
 * with a BT-1 row, then changes mappings on the event thread, either through the table model or
 * through the formula editor. The dialog's default button writes the mappings into the engine's
 * Factur-X settings. shownAfterReopening saves the report to a temporary file, loads it again and
 * reads the mapping of BT-1 from a new dialog, so a mapping kept only in memory fails. find and
 * rowOf locate tables and rows by the business term text that column 2 holds.
 */
package com.inet.designer.dialog.factur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.i18n.Messages;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.RDC;

/**
 * The Factur-X dialog of the Report menu, on the invoice model of the Factur-X plugin, keeps a report field or a formula
 * of its formula editor that is mapped to an invoice element in the report, and shows the mapping again when it opens
 * on the saved report.
 */
public class FacturXDialogTest
{
    /**
     * The key of the Factur-X settings' field map under which the assertions expect the field
     * mapped to the BT-1 row.
     */
    private static final String INVOICE_NUMBER = "/CrossIndustryInvoice/ExchangedDocument/ID";

    /**
     * JUnit gives each test a fresh directory, where shownAfterReopening writes the report it
     * loads again.
     */
    @TempDir
    Path dir;

    @Test
    void mappingIsKeptInTheReport() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        // The Factur-X action must be among the actions of the Report menu, since openDialog
        // triggers that same action.
        assertTrue( Arrays.asList( new ReportMenuActions().getActions() ).contains( ReportMenuActions.facturAction ) );
        Engine engine = DesignerApp.createEmptyEngine();
        FormulaField number = engine.getFields().addFormulaField( "invoiceNumber", "\"R-1\"", 0 );

        JDialog dialog = openDialog( engine );
        RunningDesigner.onEdt( () -> {
            // as a field dropped from the field browser onto the source column
            FacturTable table = find( dialog, "BT-1" );
            int row = rowOf( table, "BT-1" );
            // Column 2 holds the FacturRow of each row; writing the changed row back through
            // setValueAt lets the model take the new mapping.
            FacturRow cell = (FacturRow)table.getModel().getValueAt( row, 2 );
            cell.setMapping( new FieldMapping( number ) );
            table.getModel().setValueAt( cell, row, 2 );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // assertSame: the settings hold the very FormulaField of the report, not a copy of it.
        assertSame( number, engine.getFacturXSettings().getFields().get( INVOICE_NUMBER ) );
        assertEquals( "invoiceNumber", shownAfterReopening( engine ).getName() );
    }

    @Test
    void formulaMappingIsKeptInTheReport() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        JDialog dialog = openDialog( engine );
        RunningDesigner.onEdt( () -> {
            // the formula button of the source column opens the formula editor
            FacturTable table = find( dialog, "BT-1" );
            // editCellAt installs the cell editor, so its component, which holds the formula
            // button, exists to be searched.
            table.editCellAt( rowOf( table, "BT-1" ), 2 );
            ChartAware button = RunningDesigner.find( (Container)table.getEditorComponent(), ChartAware.class, null );
            // The click is queued so this onEdt block returns before the formula editor opens, and
            // the test thread can then wait for that dialog by its title.
            SwingUtilities.invokeLater( button::doClick );
            return null;
        } );
        JDialog editor = RunningDesigner.dialog( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        RunningDesigner.onEdt( () -> {
            RunningDesigner.find( editor, FormulaEditorPane.class, null ).setText( "\"INV-0001\"" );
            return null;
        } );
        // the editor takes the text 600 ms after the last key
        Thread.sleep( 1000 );
        RunningDesigner.onEdt( () -> {
            editor.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // OK of the formula editor closes it; a showing editor would mean the formula was not
        // accepted.
        assertFalse( editor.isShowing() );
        RunningDesigner.onEdt( () -> {
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // The formula typed in the editor becomes a FormulaField mapped under the invoice number
        // key.
        FormulaField mapped = (FormulaField)engine.getFacturXSettings().getFields().get( INVOICE_NUMBER );
        assertEquals( "\"INV-0001\"", mapped.getFormula() );
        assertEquals( "\"INV-0001\"", ( (FormulaField)shownAfterReopening( engine ) ).getFormula() );
    }

    @Test
    void duplicatedGroupShowsItsRows() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        JDialog dialog = openDialog( DesignerApp.createEmptyEngine() );
        int buyerNames = RunningDesigner.onEdt( () -> {
            // as the add button of the buyer group does
            FacturTable table = find( dialog, "BG-7" );
            FacturTableModel model = (FacturTableModel)table.getModel();
            // Duplicates the BG-7 group; fireTableDataChanged makes the table read its rows again,
            // so the count below sees the copy.
            model.duplicateNode( (FacturRow)model.getValueAt( rowOf( table, "BG-7" ), 2 ) );
            model.fireTableDataChanged();
            int count = 0;
            for( int row = 0; row < table.getRowCount(); row++ )
            {
                // Counts the rows of BT-44 in the buyer group: one from the original group and one
                // from its copy give 2.
                count += "BT-44".equals( ( (FacturRow)model.getValueAt( row, 2 ) ).getBusinessTermsText() ) ? 1 : 0;
            }
            // Disposed here since the test does not confirm the dialog; otherwise it would stay
            // open for the next test.
            dialog.dispose();
            return count;
        } );
        assertEquals( 2, buyerNames );
    }

    @Test
    void mouseBelowTheLastRowKeepsTheSelection() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        JDialog dialog = openDialog( DesignerApp.createEmptyEngine() );
        int selected = RunningDesigner.onEdt( () -> {
            try
            {
                // the mouse moves over the empty part of the table, below its last row
                FacturTable table = find( dialog, "BT-1" );
                table.setRowSelectionInterval( 0, 0 );
                Rectangle last = table.getCellRect( table.getRowCount() - 1, 0, true );
                // The move is 1 px inside the left edge of the last row and 5 px below its bottom,
                // in the empty part of the table, with no button down.
                table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, last.x + 1,
                                                     last.y + last.height + 5, 0, false ) );
                return table.getSelectedRow();
            }
            finally
            {
                // Disposed in finally, so a failing lookup does not leave the dialog open for the
                // next test.
                dialog.dispose();
            }
        } );
        assertEquals( 0, selected );
    }

    @Test
    void noReportShowsNoDialog() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        RunningDesigner.onEdt( () -> {
            // With no report and no owner, show must return without opening anything, which
            // closeDialogs then confirms by finding no dialog to close.
            FacturXDialog.show( null, null );
            return null;
        } );
        assertEquals( Arrays.asList(), RunningDesigner.closeDialogs() );
    }

    /**
     * Saves the report, opens the dialog on the report loaded again and returns the field that it shows mapped to the
     * invoice number.
     */
    private Field shownAfterReopening( Engine engine ) throws Exception
    {
        // Every call writes the same file name, overwriting the previous save.
        File file = dir.resolve( "invoice.rpt" ).toFile();
        RDC.saveEngine( file, engine );
        // The loaded engine is a new object, so any mapping it shows comes from the saved report.
        JDialog reopened = openDialog( RDC.loadEngine( file ) );
        return RunningDesigner.onEdt( () -> {
            FacturTable table = find( reopened, "BT-1" );
            Field field = ( (FacturRow)table.getModel().getValueAt( rowOf( table, "BT-1" ), 2 ) ).getMapping().getField();
            reopened.dispose();
            return field;
        } );
    }

    /**
     * Opens a report in the designer and, as the Report menu does, the modal dialog on it, and waits until it shows.
     */
    private static JDialog openDialog( Engine engine ) throws Exception
    {
        // The report is opened first because the action of the Report menu works on the open
        // report.
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // Queued so that showing the modal dialog does not block this thread, which must find the
        // dialog and return it.
        SwingUtilities.invokeLater( () -> ReportMenuActions.facturAction.actionPerformed( null ) );
        // Polls every 50 ms for up to 10 s, each time scanning the windows on the event thread.
        long end = System.currentTimeMillis() + 10000;
        while( System.currentTimeMillis() < end )
        {
            JDialog dialog = RunningDesigner.onEdt( () -> {
                for( Window window : Window.getWindows() )
                {
                    // The dialog is recognized by a table with a BT-1 row, not by its title.
                    if( window instanceof JDialog && window.isShowing() && find( (JDialog)window, "BT-1" ) != null )
                    {
                        return (JDialog)window;
                    }
                }
                return null;
            } );
            if( dialog != null )
            {
                return dialog;
            }
            Thread.sleep( 50 );
        }
        throw new AssertionError( "the Factur-X dialog did not show" );
    }

    /**
     * Finds the table of the dialog that shows an invoice element.
     */
    private static FacturTable find( Container container, String businessTerm )
    {
        for( Component child : container.getComponents() )
        {
            // Searches depth first; a FacturTable without a row of the term is passed over and its
            // children searched in turn.
            FacturTable found = child instanceof FacturTable && rowOf( (FacturTable)child, businessTerm ) >= 0 ? (FacturTable)child
                            : child instanceof Container ? find( (Container)child, businessTerm ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the row of a table that shows an invoice element, or -1.
     */
    private static int rowOf( FacturTable table, String businessTerm )
    {
        for( int row = 0; row < table.getRowCount(); row++ )
        {
            // Column 2 of every row holds a FacturRow; its business term text is compared exactly.
            if( businessTerm.equals( ( (FacturRow)table.getModel().getValueAt( row, 2 ) ).getBusinessTermsText() ) )
            {
                return row;
            }
        }
        return -1;
    }
}
