package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.util.List;

/**
 * An {@link EngineDatasourceManager} that uses the data source configurations of the reporting system.
 */
public class DataSourceVisualDb extends EngineDatasourceManager
{
    /**
     * Create a new instance.
     * 
     * @param engine the engine
     * @param passwordAccess the access to the passwords
     */
    public DataSourceVisualDb( Engine engine, ValueAccessor passwordAccess )
    {
        super( engine, passwordAccess );
    }

    /**
     * Verify that a given datasource is properly defined. If not a ReportException is to be thrown.
     * 
     * @param dataSourceName the Datasource to test.
     * @throws ReportException Thrown if the datasource is unknown.
     */
    @Override
    public void verifyDatasourceName( String dataSourceName ) throws ReportException
    {
        if( !DataSourceConfigurationManager.exists( dataSourceName ) )
        {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.dscNotDefined,
                                                                new Object[] { dataSourceName } );
        }
    }

    /**
     * Return the names of the stored connection configurations.
     * 
     * @param engine the engine.
     * @return the list of names.
     */
    @Override
    protected List<String> collectConfigurationNames( Engine engine )
    {
        // The same store number must be used here and in resetState, so that reset removes exactly
        // the configurations saved here.
        int storeSystem = 6;

        return saveDatasourceConfigurations( engine, storeSystem, true );
    }

    @Override
    public void resetState()
    {
        // This uses the same store number as collectConfigurationNames.
        removeDatasourceConfigurations( 6 );
    }
}
