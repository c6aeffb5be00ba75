/*
 * Each test starts the shared designer, opens an empty report on the event thread and queues the
 * parameter dialog with invokeLater. Queuing it means setup does not wait on the dialog. The test
 * then finds the dialog by its title and works it on the event thread. The report's Fields object
 * is kept from setup, so results are read straight from the report model once the dialog has
 * closed.
 */
package com.inet.designer.dialog.prompt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.Fields;

/**
 * New in the parameter fields of the field browser opens the parameter dialog for a new field: OK adds the field with
 * the name and prompt given, which the field browser shows, Cancel adds none.
 */
public class PromptDialogTest
{
    /**
     * Fields of the report opened in setup; the tests count and read its prompt fields to see what
     * the dialog added.
     */
    private Fields fields;

    @BeforeEach
    void openReport() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        fields = engine.getFields();
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // Queued rather than run and awaited, so setup does not hang on the dialog call; each test
        // looks the dialog up by its title instead.
        SwingUtilities.invokeLater( () -> DesignerApp.dataModel.openParameterDialog( null ) );
    }

    @Test
    void addsTheNewFieldOnOk() throws Exception
    {
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Parameter_Field" ) );
        RunningDesigner.onEdt( () -> {
            RunningDesigner.find( dialog, JTextField.class, "Dtf_PromptName" ).setText( "year" );
            RunningDesigner.find( dialog, JTextField.class, "Dtf_txtPrompting" ).setText( "Which year?" );
            // Clicking the root pane's default button confirms the dialog with the two texts just
            // typed, as OK does.
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        assertEquals( 1, fields.getPromptFieldsCount() );
        assertEquals( "year", fields.getPromptField( 0 ).getName() );
        assertEquals( "Which year?", fields.getPromptField( 0 ).getPromptText() );
        // The field browser labels a parameter field with a leading question mark, so the field
        // named year is shown as ?year.
        assertEquals( "?year", RunningDesigner.onEdt( () -> {
            FieldBrowser tree = RunningDesigner.find( DesignerApp.getFieldBrowser(), FieldBrowser.class, null );
            tree.selectField( fields.getPromptField( 0 ) );
            return tree.getSelectionPath().getLastPathComponent().toString();
        } ) );
    }

    @Test
    void addsNoFieldOnCancel() throws Exception
    {
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Parameter_Field" ) );
        RunningDesigner.onEdt( () -> {
            // A WINDOW_CLOSING event takes the same path as the window's close box, which cancels
            // the dialog.
            dialog.dispatchEvent( new WindowEvent( dialog, WindowEvent.WINDOW_CLOSING ) );
            return null;
        } );
        // the dialog removes the field when it has closed, before a later step runs
        assertEquals( 0, RunningDesigner.onEdt( fields::getPromptFieldsCount ) );
    }

    @Test
    void pastesDefaultValuesWithoutASelectedRow() throws Exception
    {
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Parameter_Field" ) );
        try
        {
            int rows = RunningDesigner.onEdt( () -> {
                ValuesTable table = RunningDesigner.find( dialog, ValuesTable.class, null );
                DefaultTableModel model = (DefaultTableModel)table.getModel();
                // Inserts one value row at the top, above the row the table keeps for adding a
                // value.
                model.insertRow( 0, new Object[] { "", "a", "A" } );
                table.setRowSelectionInterval( 0, 0 );
                // Copies the selected row with the table's own copy action, then clears the
                // selection so the paste runs with no row selected, the case under test.
                table.getActionMap().get( TableKeyBindings.copyName ).actionPerformed( null );
                table.clearSelection();
                table.getActionMap().get( TableKeyBindings.pasteName ).actionPerformed( null );
                return model.getRowCount();
            } );
            // the value, its copy and the row to add a value
            assertEquals( 3, rows );
        }
        finally
        {
            // Closes the dialog even when an assertion fails, so it is not left open for the next
            // test.
            RunningDesigner.closeDialogs();
        }
    }
}
