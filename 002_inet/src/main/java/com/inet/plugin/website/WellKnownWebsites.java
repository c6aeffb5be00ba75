package com.inet.plugin.website;

/**
 * The addresses of the vendor's websites that the program links to.
 */
public class WellKnownWebsites
{
    /**
     * The base of the external services (error code lookup, start page updates), ends with a slash.
     */
    public static final String EXTERNAL_SERVICES_BASE_URL = "https://services.example/";

    /**
     * Only constants, so no instances are made.
     */
    private WellKnownWebsites()
    {
    }
}
