/*
 * Drives two Swing parts of the data source dialog on the event dispatch thread and checks their
 * results afterwards on the test thread, passing the values out through lists. The first builds
 * the dialog by reflection, sorts its property table descending, selects two rows and fires the
 * table's del action. The second sets keys on a ValueComboBox, one of them missing from its choice
 * map.
 */
package com.inet.report.config.datasource.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.swing.JSortedTable;

/**
 * The Delete key in the property table of the data source dialog removes the properties that are selected, also while
 * the table is sorted; a choice of the driver's dialog keeps a stored value that is not among its choices.
 */
public class DataSourceConfigurationDialogTest
{
    @Test
    void deleteRemovesTheSelectedPropertiesOfASortedTable() throws Exception
    {
        TestSetup.init();
        DataSourceConfiguration configuration = new DataSourceConfiguration( "shop", 1 );
        configuration.addProperty( "alpha", "1" );
        configuration.addProperty( "beta", "2" );
        configuration.addProperty( "gamma", "3" );
        List<Object> left = new ArrayList<>();
        SwingUtilities.invokeAndWait( () -> {
            try
            {
                // The constructor and the propertyTable field are not public, so both are reached
                // by reflection and made accessible.
                Constructor<DataSourceConfigurationDialog> create = DataSourceConfigurationDialog.class.getDeclaredConstructor( Frame.class, DataSourceConfiguration.class, int.class, boolean.class );
                create.setAccessible( true );
                DataSourceConfigurationDialog dialog = create.newInstance( null, configuration, 1, true );
                Field field = DataSourceConfigurationDialog.class.getDeclaredField( "propertyTable" );
                field.setAccessible( true );
                JSortedTable table = (JSortedTable)field.get( dialog );
                // sorted down by name: gamma, beta, alpha, then the row to add a property
                table.getSorter().setSortingStatus( 0, -1 );
                // View rows 0 and 2 hold gamma and alpha in this order, so the delete must act on
                // those two and spare beta.
                table.getSelectionModel().setSelectionInterval( 0, 0 );
                table.getSelectionModel().addSelectionInterval( 2, 2 );
                table.getActionMap().get( "del" ).actionPerformed( new ActionEvent( table, ActionEvent.ACTION_PERFORMED, "del" ) );
                // The original model is read rather than the sorted view, so the remaining names
                // come out in insertion order whatever the sort.
                TableModel model = table.getOriginalModel();
                for( int i = 0; i < model.getRowCount(); i++ )
                {
                    left.add( model.getValueAt( i, 0 ) );
                }
                dialog.dispose();
            }
            catch( ReflectiveOperationException e )
            {
                // The Runnable cannot throw checked exceptions; the unchecked wrapper reaches the
                // test thread through invokeAndWait and fails the test.
                throw new IllegalStateException( e );
            }
        } );
        assertEquals( List.of( "beta", "<add property>" ), left );
    }

    @Test
    void aChoiceKeepsAStoredValueThatIsNotAmongItsChoices() throws Exception
    {
        Map<String, String> choices = new LinkedHashMap<>();
        choices.put( "1", "Read committed" );
        choices.put( "2", "Serializable" );
        List<String> keys = new ArrayList<>();
        SwingUtilities.invokeAndWait( () -> {
            ValueComboBox choice = new ValueComboBox();
            choice.setValueMap( choices );
            choice.setSelectedKey( "2" );
            keys.add( choice.getSelectedKey() );
            // Key 8 is not in the map; the box must still report it as the selected key rather
            // than keep 2.
            choice.setSelectedKey( "8" );
            keys.add( choice.getSelectedKey() );
        } );
        assertEquals( List.of( "2", "8" ), keys );
    }
}
