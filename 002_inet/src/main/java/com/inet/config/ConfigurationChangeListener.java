package com.inet.config;

/**
 * Listener for changes of configurations, see {@link ConfigurationManager#addConfigurationChangeListener(ConfigurationChangeListener)}.
 */
public interface ConfigurationChangeListener
{
    /**
     * Called after a configuration has changed.
     *
     * @param evt the description of the change
     */
    public void configurationChanged( ConfigurationChangeEvent evt );
}
