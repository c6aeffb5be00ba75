/*
 * Builds the dialog on the event thread for a CSV table source named orders.csv. It types a new
 * file name, with its suffix, into the location field and reads whether OK is enabled. The dialog
 * is disposed before the result leaves the event thread.
 */
package com.inet.designer.dialog.visualdb2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.designer.RunningDesigner;

/**
 * Set location dialog: the alias rule holds for JDBC data sources only, so a CSV file keeps its name with its suffix
 * as alias.
 */
public class DataSourceLocationDialogTest
{
    @Test
    void typedLocationOfAFileSourceCanBeApplied() throws Exception
    {
        boolean enabled = RunningDesigner.onEdt( () -> {
            TableSource2 orders = new TableSource2( 0, "CSV", new QualifiedName( null, null, "orders.csv" ) );
            DataSourceLocationDialog dialog = new DataSourceLocationDialog( null, List.of( new Database2( "CSV" ) ), orders );
            try
            {
                RunningDesigner.find( dialog.getContentPane(), JTextField.class, "tfDBId" ).setText( "orders2.csv" );
                return RunningDesigner.find( dialog.getContentPane(), JButton.class, "bOK" ).isEnabled();
            }
            finally
            {
                // Disposed in finally, so the window is freed even when a component lookup fails.
                dialog.dispose();
            }
        } );
        assertTrue( enabled );
    }
}
