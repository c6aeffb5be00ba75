package com.inet.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.adhoc.server.visualdb.DataSourcePasswordStore;
import com.inet.adhoc.server.visualdb.EngineDatasourceManager;
import com.inet.designer.dialog.visualdb2.DataSourceSelectDialog;
import com.inet.designer.reportbrowser.ReportTreeBuilder;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The report structure as the designer reads it: groups are numbered from 1, and a data source that the designer
 * adds by the name of a data source configuration connects with that configuration, a connection that the
 * database refuses is an SQL error, and an SQL command that it refuses adds no table.
 */
public class ReportStructureTest
{
    /**
     * The report tree lists the group areas by their numbers from 1; the designer gets, moves and removes groups by
     * these numbers.
     */
    @Test
    void numbersTheGroupsFromOne() throws Exception
    {
        TestSetup.init();
        Engine engine = RDC.createEmptyEngine( "java" );
        TableSource orders = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" );
        Group byCustomer = engine.addGroup( orders.addColumn( "Customer", 11 ) );
        Group byAmount = engine.addGroup( orders.addColumn( "Amount", 6 ) );

        List<String> areas = new ArrayList<>();
        TreeNode root = new ReportTreeBuilder().buildTree( engine, false );
        for( int i = 0; i < root.getChildCount(); i++ )
        {
            areas.add( root.getChildAt( i ).toString() );
        }
        // Group headers run from the outer group to the inner one, and the footers close them in
        // reverse order.
        assertEquals( List.of( "Report header", "Page header", "Group header #1", "Group header #2", "Detail", "Group footer #2",
                               "Group footer #1", "Report footer", "Page footer" ), areas );
        assertArrayEquals( new String[] { "Orders" }, engine.getDatabaseTables().getSqlAliasNames() );

        // Group numbers start at 1: after moving group 2 to place 1, byAmount is group 1 and
        // byCustomer is group 2.
        engine.moveGroup( 2, 1 );
        assertSame( byAmount, engine.getGroup( 1 ) );
        assertEquals( 2, byCustomer.indexOf() );
        // Removing group 1 renumbers the rest, so byCustomer becomes group 1 and its header takes
        // the name "GH1".
        engine.removeGroup( 1 );
        assertSame( byCustomer, engine.getGroup( 1 ) );
        assertSame( byCustomer.getHeader(), engine.getArea( "GH1" ) );
    }

    /**
     * A new report has one data source without a configuration; a data source added by the name of a saved
     * configuration takes its connection settings.
     */
    @Test
    void joinsADataSourceToTheConfigurationOfItsName() throws Exception
    {
        TestSetup.init();
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( "sales", 4 );
        config.setUrl( "jdbc:sample:sales" );
        config.setUser( "ann" );
        config.save();
        try
        {
            DatabaseTables tables = RDC.createEmptyEngine( "java" ).getDatabaseTables();
            assertEquals( 1, tables.getDatasourceCount() );
            // The first data source has an empty configuration name, not null.
            assertEquals( "", tables.getDatasource( 0 ).getDataSourceConfigurationName() );
            assertNull( tables.getDatasource( 0 ).getDataSourceConfiguration() );

            // The name given here is what links the data source to the saved configuration
            // "sales".
            Datasource sales = tables.createDatasource( "sales" );
            assertSame( config, sales.getDataSourceConfiguration() );
            assertEquals( "jdbc:sample:sales", sales.getUrl() );
            assertEquals( "ann", sales.getUsername() );
            assertSame( sales, tables.getDatasource( "sales" ) );
            // An unknown name still creates a data source, only without a configuration.
            assertNull( tables.createDatasource( "unknown" ).getDataSourceConfiguration() );
        }
        finally
        {
            // Saved configurations outlive the test, so they are removed in finally to keep other
            // tests from seeing them.
            DataSourceConfigurationManager.removeDatasourceConfiguration( config );
        }
    }

    /**
     * A configuration without a saved password: the database refuses the connection with an SQL error, on which the
     * designer asks for the password; with the right password it connects.
     */
    @Test
    void refusesAConnectionWithoutPasswordAsAnSqlError() throws Exception
    {
        TestSetup.init();
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( "shop", 4 );
        config.setDriverClassname( "org.h2.Driver" );
        config.setUrl( "jdbc:h2:mem:shop" );
        config.setUser( "sa" );
        config.save();
        // An H2 in-memory database exists only while a connection to it is open; this connection
        // creates it with user "sa" and password "secret" and keeps it alive for the checks.
        try( Connection database = DriverManager.getConnection( "jdbc:h2:mem:shop", "sa", "secret" ) )
        {
            // The configuration saves no password, so connecting with null must fail.
            ReportException refused = assertThrows( ReportException.class, () -> new DatabaseTableBuilder().verifyConnection( null, "shop" ) );
            assertTrue( DataSourceSelectDialog.isSqlError( refused ), refused.toString() );
            // This passes only if no exception is thrown.
            new DatabaseTableBuilder().verifyConnection( "secret", "shop" );
        }
        finally
        {
            DataSourceConfigurationManager.removeDatasourceConfiguration( config );
        }
    }

    /**
     * The Database Wizard adds an SQL command that the database refuses: the error is reported and the report keeps no
     * table for it.
     */
    @Test
    void addsNoTableForARefusedSqlCommand() throws Exception
    {
        TestSetup.init();
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( "other shop", 4 );
        config.setDriverClassname( "org.h2.Driver" );
        config.setUrl( "jdbc:h2:mem:othershop" );
        config.setUser( "sa" );
        config.save();
        // The database has no NoSuchTable, so the SQL command below is refused.
        try
        {
            Engine engine = RDC.createEmptyEngine( "java" );
            Datasource shop = engine.getDatabaseTables().createDatasource( "other shop" );
            TableSource2 command = new TableSource2( "other shop", "Query", "SELECT * FROM NoSuchTable", true );
            EngineDatasourceManager wizard = new EngineDatasourceManager( engine, new DataSourcePasswordStore() );
            assertThrows( ReportException.class, () -> wizard.addColumn( command, new ArrayList<>() ) );
            // Besides the error, the data source must keep no table source for the refused
            // command.
            assertEquals( 0, shop.getTableSourceCount() );
        }
        finally
        {
            DataSourceConfigurationManager.removeDatasourceConfiguration( config );
        }
    }
}
