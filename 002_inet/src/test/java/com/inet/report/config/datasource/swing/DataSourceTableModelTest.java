/*
 * Checks that the table of data source configurations drops a listed configuration once a saved
 * change makes it no longer qualify. Two configurations of scope 4 are saved before the table
 * model is built. The second is then saved again with a URL holding {0} while the table is shown.
 * The test reads the table through its row sorter and expects only the first configuration to
 * remain listed.
 */
package com.inet.report.config.datasource.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The table of the data source configurations follows a change of a listed configuration.
 */
public class DataSourceTableModelTest
{
    @Test
    void aConfigurationThatBecomesATemplateLeavesTheTable() throws Exception
    {
        TestSetup.init();
        DataSourceConfiguration first = DataSourceConfigurationManager.createDataSourceConfiguration( "table model first", 4 );
        first.setUrl( "jdbc:first" );
        first.save();
        DataSourceConfiguration second = DataSourceConfigurationManager.createDataSourceConfiguration( "table model second", 4 );
        second.setUrl( "jdbc:second" );
        second.save();
        List<Object> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait( () -> {
            // The model is built on the event thread, after both configurations exist, so both
            // rows are listed at first.
            DataSourceTableModel model = new DataSourceTableModel( 4, true );
            JTable table = new JTable( model );
            // With a row sorter, the table reads rows by view index, so the sorter must also
            // follow the row that the model drops.
            table.setAutoCreateRowSorter( true );
            // The change happens after the model exists, so only the model's reaction to the save
            // can remove the row.
            second.setUrl( "jdbc:second:{0}" );
            second.save();
            for( int i = 0; i < table.getRowCount(); i++ )
            {
                // other tests may keep configurations of the same scope
                if( table.getValueAt( i, 0 ).toString().startsWith( "table model" ) )
                {
                    shown.add( table.getValueAt( i, 0 ) );
                }
            }
        } );
        // Only the first configuration may remain, and it must appear exactly once.
        assertEquals( List.of( "table model first" ), shown );
    }
}
