// Stand-in for the server platform's migrator of the authentication settings of older versions.
// It knows no older form of these settings, so it leaves every configuration as it is.
package com.inet.config.migrator;

import com.inet.config.Configuration;

/**
 * Migrates the authentication settings of older versions.
 */
public class AuthenticationConfigurationMigrator implements ConfigurationMigrator
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void migrate( Configuration config )
    {
        // no older form of the authentication settings is known here
    }
}
