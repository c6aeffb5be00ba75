package com.inet.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Parser of the license keys of the current configuration. No key can be verified here, so every key is reported as
 * not valid and no license is active.
 */
public class ConfigKeyParser
{
    /**
     * The reason of every key.
     */
    private static final String         NOT_VERIFIABLE = "The license key could not be verified.";

    private static volatile ConfigKeyParser current;

    @Nonnull
    private final List<LicenseInfo>     licenses;

    private ConfigKeyParser( @Nonnull String licenseKeys )
    {
        List<LicenseInfo> list = new ArrayList<>();
        // An empty setting splits into one empty string, which is skipped, so the list stays
        // empty.
        for( String key : licenseKeys.split( "," ) )
        {
            if( !key.trim().isEmpty() )
            {
                Map<String, String> attributes = Collections.emptyMap();
                // Every non-blank key gets one entry, with NOT_VERIFIABLE as its reason and no
                // attributes.
                list.add( new LicenseInfo( () -> null, null, () -> NOT_VERIFIABLE, attributes ) );
            }
        }
        licenses = Collections.unmodifiableList( list );
    }

    /**
     * Get the parser of the license keys of the current configuration.
     *
     * @return the parser
     */
    @Nonnull
    public static ConfigKeyParser getCurrent()
    {
        // The volatile field is read once, so a concurrent reset can not make this method return
        // null.
        ConfigKeyParser parser = current;
        if( parser == null )
        {
            String keys = ConfigurationManager.getInstance().getCurrent().get( ConfigKey.LICENSEKEY );
            // A missing setting is handled like an empty one.
            current = parser = new ConfigKeyParser( keys == null ? "" : keys );
        }
        return parser;
    }

    /**
     * Drop the parsed keys, so that the next call reads them again.
     */
    public static void reset()
    {
        current = null;
    }

    /**
     * Get the descriptions of all license keys of the current configuration.
     *
     * @return the descriptions, none of them valid
     */
    @Nonnull
    public static List<LicenseInfo> getAll()
    {
        // Resetting first makes this always read the license key setting again.
        reset();
        return getCurrent().licenses;
    }

    /**
     * Whether a valid license exists for an application or a feature.
     *
     * @param featureOrApp the name of the application or the feature
     * @return always false, because no key can be verified
     */
    public static boolean hasValidLicenseFor( String featureOrApp )
    {
        return false;
    }

    /**
     * @return false, because no key can be verified
     */
    public boolean isValid()
    {
        return false;
    }

    /**
     * @return the attributes of the active license; empty, because no key can be verified
     */
    @Nonnull
    public Map<String, Object> getAttributes()
    {
        return Collections.emptyMap();
    }
}
