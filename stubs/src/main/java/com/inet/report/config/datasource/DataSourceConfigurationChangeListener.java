/*
 * Stand-in for the report engine's listener on the data source configurations: told when a
 * configuration is added, changed or removed.
 */
package com.inet.report.config.datasource;

/**
 * Listener that is told when a data source configuration is added, changed or removed.
 */
public interface DataSourceConfigurationChangeListener
{
    /**
     * A property of a saved configuration has changed.
     * @param dsc the configuration
     * @param property the name of the property
     * @param oldValue the value before, or null
     * @param newValue the value after, or null
     */
    void propertyChanged( DataSourceConfiguration dsc, String property, String oldValue, String newValue );

    /**
     * A configuration was added.
     * @param dsc the configuration
     */
    void addedDataSourceConfiguration( DataSourceConfiguration dsc );

    /**
     * A configuration was removed.
     * @param dsc the configuration
     */
    void removedDataSourceConfiguration( DataSourceConfiguration dsc );
}
