// Stand-in for the server platform's configuration migrator: a step that rewrites settings of older
// versions when a configuration becomes the current one.
package com.inet.config.migrator;

import com.inet.config.Configuration;

/**
 * Rewrites settings of older versions in a configuration.
 */
public interface ConfigurationMigrator
{
    /**
     * Migrates the settings of the configuration in place.
     *
     * @param config the configuration
     */
    void migrate( Configuration config );
}
