package com.inet.designer.dialog;

import com.inet.report.Datasource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.ArrayList;

/**
 * This class acts as a registry of the configuration names of datasources that have already been requested once.
 * An entry is removed as soon as its data source configuration is changed or removed.<br>
 * <br>
 * It is designed to be used in a static manner.
 */
public class DataSourceRegistry {

    /**
     * Holds configuration names only, each at most once. The list is unsynchronized, so register,
     * unregister and listener callbacks must not run concurrently.
     */
    private static final ArrayList registeredNames = new ArrayList();

    // add a listener to the global datasource manager class that tells the registry which entries it has to
    // remove.
    static {
        // Runs once when the class is first loaded, so every later configuration change or removal
        // clears the matching name from the registry.
        DataSourceConfigurationManager.addDataSourceConfigurationListener(new ConfigChangeListener());
    }

    /**
     * Adds a new datasource to the registry.
     *
     * @param datasource the datasource to register.
     */
    public static final void register(Datasource datasource) {
        String configurationName = configurationNameOf(datasource);
        // The contains check keeps each name once, so a single unregister fully clears it.
        if (!registeredNames.contains(configurationName))
            registeredNames.add(configurationName);
    }

    /**
     * Removes a datasource named with <code>configurationName</code> from the registry.
     *
     * @param configurationName name of the datasource to remove.
     */
    public static final void unregister(String configurationName) {
        // Removes by object equality; a name that was never registered is left alone.
        if (registeredNames.contains(configurationName))
            registeredNames.remove(configurationName);
    }

    /**
     * Answers the question if the given datasource has already been registered.
     *
     * @param datasource datasource to check.
     * @return Is true if the datasource has already been registered, false otherwise.
     */
    public static final boolean isRegistered(Datasource datasource) {
        String configurationName = configurationNameOf(datasource);
        return registeredNames.contains(configurationName);
    }

    /**
     * Returns the data source configuration name of the given <code>Datasource</code>.
     *
     * @param datasource given <code>Datasource</code> instance whose configuration name is requested.
     * @return Is the data source configuration name of the passed instance.
     */
    public static final String configurationNameOf(Datasource datasource) {
        return datasource.getDataSourceConfigurationName();
    }

    private static class ConfigChangeListener implements DataSourceConfigurationChangeListener {

        @Override
        public void propertyChanged(DataSourceConfiguration dsc, String key, String oldValue, String newValue) {
            // Any single property change drops the name, so the next isRegistered call for that
            // configuration returns false.
            DataSourceRegistry.unregister(dsc.getConfigurationName());
        }

        @Override
        public void addedDataSourceConfiguration(DataSourceConfiguration dsc) {
        }

        @Override
        public void removedDataSourceConfiguration(DataSourceConfiguration dsc) {
            unregister(dsc.getConfigurationName());
        }
    }
}
