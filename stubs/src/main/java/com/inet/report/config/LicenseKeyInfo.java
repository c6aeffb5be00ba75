/*
 * Stand-in for the report engine's licence key information. The licence check stays in force:
 * no key is accepted, so no key is valid and no plus features are granted.
 */
package com.inet.report.config;

/**
 * Information about a licence key. This stand-in accepts no key.
 */
public class LicenseKeyInfo
{
    private final String key;

    /**
     * Creates the information for the given licence key.
     * @param key the licence key as entered
     */
    public LicenseKeyInfo( String key )
    {
        this.key = key;
    }

    /**
     * Returns the information of the licence key currently in use.
     * @return the current licence key information; no key is in use
     */
    public static LicenseKeyInfo getCurrent()
    {
        return new LicenseKeyInfo( null );
    }

    /**
     * Whether the key is a valid licence key.
     * @return always false, no key is accepted
     */
    public boolean isValid()
    {
        return false;
    }

    /**
     * Whether the key grants the plus features.
     * @return always false, no key is accepted
     */
    public boolean isPlus()
    {
        return false;
    }

    /**
     * Returns why the key is not valid.
     * @return the error message
     */
    public String getErrorMessage()
    {
        if( key == null || key.trim().isEmpty() )
        {
            return "No licence key is set.";
        }
        return "The licence key is not accepted.";
    }

    /**
     * Returns the description of the licence that the key grants.
     * @return null, since no key is decoded
     */
    public String getLicenseText()
    {
        return null;
    }

    /**
     * Returns the licensee of the key.
     * @return null, since no key is decoded
     */
    public String getLicensee()
    {
        return null;
    }
}
