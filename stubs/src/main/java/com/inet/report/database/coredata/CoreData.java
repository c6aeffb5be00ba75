/*
 * Stand-in for the report engine's core data source, the data source that reads the report
 * server's own data: tells whether a report reads from it. The server's data is not part of this
 * program, so saving such a report has nothing to bring up to date.
 */
package com.inet.report.database.coredata;

import java.io.File;

import com.inet.report.DatabaseTables;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * The data source of the report server's own data.
 */
public class CoreData
{
    /**
     * The configuration name of the core data source.
     */
    private static final String CONFIGURATION_NAME = "core.dll";

    /**
     * No instances.
     */
    private CoreData()
    {
    }

    /**
     * Whether the report reads its data from the core data source.
     * @param engine the report
     * @return true if one of its data sources is the core data source
     * @throws ReportException if the data sources of the report can not be read
     */
    public static boolean isCoreDataEngine( Engine engine ) throws ReportException
    {
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ )
        {
            if( CONFIGURATION_NAME.equals( tables.getDatasource( i ).getDataSourceConfigurationName() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after the designer saved a report, so that the core data source can follow changes
     * of a report that reads from it. Without the report server there is no stored data to follow.
     * @param engine the saved report
     * @param previousFile a copy of the report before it was saved, or null if none was made
     * @param savedFile the file the report was saved to
     */
    public static void onEngineSavedInDesigner( Engine engine, File previousFile, File savedFile )
    {
        // the report server's data is not part of this program
    }
}
