/*
 * Starts the plugins and a running designer, builds a report with a group on an Orders column and
 * a section print setting, and opens the group dialog for that group. The test switches the
 * grouping to a second column and reads the print-section combo, which must fall back to its first
 * entry. The dialog is closed in a finally block, so a failing assertion leaves no modal window
 * open for later tests.
 */
package com.inet.designer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.FieldComboBox;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Group;
import com.inet.report.TableSource;

/**
 * Group dialog: a group of a date field printed for each year is changed to a yes/no field, which is then printed on
 * each change.
 */
public class DialogSetupTest
{
    @Test
    void dateGroupChangedToABooleanField() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        TableSource orders = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" );
        Group group = engine.addGroup( orders.addColumn( "Ordered", 9 ) );
        DatabaseField paid = orders.addColumn( "Paid", 8 );
        // each year
        group.setSectionWillBePrinted( 7 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // The dialog is modal, so it is opened with invokeLater rather than onEdt, which would not
        // return until the dialog closed; RunningDesigner.dialog then waits for it by its title.
        SwingUtilities.invokeLater( () -> DesignerApp.dataModel.openGroupDialog( group ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMessage( "GroupDialog.Title" ) );
        try
        {
            // The field change and the read of the print combo run in one event-thread task, so
            // the index read is the one the dialog set in reaction to the new selection.
            int printed = RunningDesigner.onEdt( () -> {
                RunningDesigner.find( dialog, FieldComboBox.class, "Dcobo_Grouping" ).selectField( paid );
                return RunningDesigner.find( dialog, JComboBox.class, "Dcobo_PrintSection" ).getSelectedIndex();
            } );
            assertEquals( 0, printed );
        }
        finally
        {
            RunningDesigner.closeDialogs();
        }
    }
}
