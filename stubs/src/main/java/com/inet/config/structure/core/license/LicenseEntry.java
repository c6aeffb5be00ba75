// Stand-in for the server platform's entry of the licence key list: holds one key as entered. It
// does not check the key.
package com.inet.config.structure.core.license;

/**
 * One licence key of the configuration.
 */
public class LicenseEntry
{
    private String licenseKey;

    /**
     * Creates the entry.
     *
     * @param licenseKey the key as entered
     */
    public LicenseEntry( String licenseKey )
    {
        this.licenseKey = licenseKey;
    }

    /**
     * Returns the key.
     *
     * @return the key as entered
     */
    public String getLicenseKey()
    {
        return licenseKey;
    }
}
