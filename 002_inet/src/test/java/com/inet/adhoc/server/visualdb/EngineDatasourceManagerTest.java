/*
 * Tests EngineDatasourceManager.mergeDatasources on a report with a subreport. After the plugins
 * are started, three H2 in-memory configurations are saved under the names orders, archive and
 * stock, and they are removed again in a finally block. The main report uses orders and the
 * subreport uses orders and stock. Merging orders into archive must rename the main report's
 * datasource and the subreport's orders datasource to archive, while the subreport's stock
 * datasource stays unchanged.
 */
package com.inet.adhoc.server.visualdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.DataSource;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.report.DatabaseTables;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The datasources of a report as the visual linking changes them.
 */
public class EngineDatasourceManagerTest
{
    private static DataSourceConfiguration save( String name )
    {
        // Each configuration gets an in-memory H2 URL named after it and the user sa, and save
        // registers it under that name.
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( name, 4 );
        config.setDriverClassname( "org.h2.Driver" );
        config.setUrl( "jdbc:h2:mem:" + name );
        config.setUser( "sa" );
        config.save();
        return config;
    }

    /**
     * Replacing a datasource with the change applied to the subreports moves the subreport's datasource of the same
     * name to the new configuration, and leaves the subreport's other datasource as it was.
     */
    @Test
    void mergeMovesOnlyTheMatchingSubreportDatasources() throws Exception
    {
        // The plugins are started before any configuration is created or saved.
        ServerPluginManagerTest.startThePlugins();
        DataSourceConfiguration orders = save( "orders" );
        DataSourceConfiguration archive = save( "archive" );
        DataSourceConfiguration stock = save( "stock" );
        try
        {
            Engine engine = RDC.createEmptyEngine( "java" );
            engine.getDatabaseTables().createDatasource( "orders" );
            // The subreport is placed in section 0 of area D at (0, 0), 1000 by 500, and its own
            // engine holds its datasources.
            Engine sub = engine.getArea( "D" ).getSection( 0 ).addSubreport( 0, 0, 1000, 500 ).getEngine();
            DatabaseTables subTables = sub.getDatabaseTables();
            subTables.createDatasource( "orders" );
            subTables.createDatasource( "stock" );

            new EngineDatasourceManager( engine, new DataSourcePasswordStore() ).mergeDatasources( new DataSource( "orders", null ),
                                                                                                   new DataSource( "archive", null ), true, false );
            // Datasources are read by index in the order they were created: orders at 0, stock at
            // 1 in the subreport.
            assertEquals( "archive", engine.getDatabaseTables().getDatasource( 0 ).getDataSourceConfigurationName() );
            assertEquals( "archive", subTables.getDatasource( 0 ).getDataSourceConfigurationName() );
            assertEquals( "stock", subTables.getDatasource( 1 ).getDataSourceConfigurationName() );
        }
        finally
        {
            // Removal sits in finally, so a failing assertion does not leave the saved
            // configurations behind for other tests.
            DataSourceConfigurationManager.removeDatasourceConfiguration( orders );
            DataSourceConfigurationManager.removeDatasourceConfiguration( archive );
            DataSourceConfigurationManager.removeDatasourceConfiguration( stock );
        }
    }
}
