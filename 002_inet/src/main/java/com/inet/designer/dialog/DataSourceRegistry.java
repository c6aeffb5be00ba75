/*
 * Keeps a shared list of data source configuration names, each held at most once, which callers
 * mark with register and test with isRegistered. A listener, installed when the class is
 * initialized, removes a name from the list when that configuration reports a property change or
 * is removed. A registration therefore lasts only until its configuration is altered or deleted,
 * after which isRegistered returns false for any datasource using it.
 */
package com.inet.designer.dialog;

import com.inet.report.Datasource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.ArrayList;

public class DataSourceRegistry {

    /**
     * One static, unsynchronized list shared by all callers; the contains check in register keeps
     * a name from appearing twice, so a single remove clears it.
     */
    private static final ArrayList configNames = new ArrayList();

    static {
        // Runs once, on first use of the class, so the listener is in place before any register
        // call can add a name.
        DataSourceConfigurationManager.addDataSourceConfigurationListener( new ConfigChangeListener() );
    }

    public static final void register( Datasource datasource ) {
        String configName = configNameOf( datasource );
        if( !configNames.contains( configName ) ) {
            configNames.add( configName );
        }
    }

    /**
     * Takes the configuration name, not a datasource, so the listener can call it with the name of
     * a changed or removed configuration.
     */
    public static final void unregister( String string ) {
        if( configNames.contains( string ) ) {
            configNames.remove( string );
        }
    }

    public static final boolean isRegistered( Datasource datasource ) {
        String configName = configNameOf( datasource );
        return configNames.contains( configName );
    }

    /**
     * Registration is keyed only by this name, so two datasources using the same configuration
     * count as one entry.
     */
    public static final String configNameOf( Datasource datasource ) {
        return datasource.getDataSourceConfigurationName();
    }

    private static class ConfigChangeListener implements DataSourceConfigurationChangeListener {

        /**
         * Ignores the property and its old and new values; any change at all forgets the
         * configuration.
         */
        public void propertyChanged( DataSourceConfiguration dataSourceConfiguration, String property, String oldValue, String newValue ) {
            unregister( dataSourceConfiguration.getConfigurationName() );
        }

        @Override
        public void addedDataSourceConfiguration( DataSourceConfiguration dataSourceConfiguration ) {
            // we need only removing not adding listener
        }

        public void removedDataSourceConfiguration( DataSourceConfiguration dataSourceConfiguration ) {
            unregister( dataSourceConfiguration.getConfigurationName() );
        }
    }
}
