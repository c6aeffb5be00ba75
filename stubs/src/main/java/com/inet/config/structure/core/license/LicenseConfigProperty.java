// Stand-in for the server platform's licence key property of the configuration: shows the stored
// keys. Its key check stays in force: it accepts no new key.
package com.inet.config.structure.core.license;

import java.util.ArrayList;
import java.util.List;

import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.http.ClientMessageException;

/**
 * The property with the list of licence keys.
 */
public class LicenseConfigProperty extends ConfigProperty
{
    /**
     * Creates the property with the keys stored in the settings.
     *
     * @param settings the settings
     */
    public LicenseConfigProperty( ConfigStructureSettings settings )
    {
        super( 0, "licensekey", "LicenseKey", CoreSystemStructureProvider.INSTANCE.translate( settings, "licensekey" ), getLicenseList( settings ), null, null );
    }

    /**
     * Returns the keys stored in the settings (a comma separated list).
     *
     * @param settings the settings
     * @return the entries, in their stored order
     */
    public static List<LicenseEntry> getLicenseList( ConfigStructureSettings settings )
    {
        List<LicenseEntry> entries = new ArrayList<>();
        String keys = settings.getLicenseKey();
        if( keys != null )
        {
            for( String key : keys.split( "," ) )
            {
                if( !key.trim().isEmpty() )
                {
                    entries.add( new LicenseEntry( key.trim() ) );
                }
            }
        }
        return entries;
    }

    /**
     * Checks new keys and adds the valid ones to the list. No key passes the check here.
     *
     * @param entries the list of entries
     * @param value the new key or keys
     * @param settings the settings
     * @throws ClientMessageException always: the key is not accepted
     */
    public static void addLicensesTo( List<LicenseEntry> entries, String value, ConfigStructureSettings settings )
    {
        throw new ClientMessageException( CoreSystemStructureProvider.INSTANCE.translate( settings, "error.license.invalid" ) );
    }
}
