/*
 * Maps a data source configuration name, passed as the String id, to its password: convert reads
 * it and store writes it through DataSourceConfigurationManager. Unknown names return null or
 * change nothing.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * A {@link ValueAccessor} that wraps the default password storage of the reporting system.
 */
public class DataSourcePasswordStore implements ValueAccessor
{

    @Override
    public String convert( Object id )
    {
        DataSourceConfiguration dataSource = DataSourceConfigurationManager.getDataSource( (String)id );
        if( dataSource != null )
        {
            return dataSource.getPassword();
        }
        return null;
    }

    /**
     * key carries the new password and id carries the configuration name.
     */
    @Override
    public void store( String key, Object id )
    {
        DataSourceConfiguration dataSource = DataSourceConfigurationManager.getDataSource( (String)id );
        if( dataSource != null )
        {
            dataSource.setPassword( key );
        }
    }

}
