package com.inet.http.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The kind of the browser or client of a request, known from its header "User-Agent".
 */
public enum Browser
{
    /** the designer application */
    Designer( "Designer" ),
    /** the mobile application of the help desk */
    HdMobile( "Help Desk Mobile" ),
    /** the desktop application of the help desk */
    HdApplication( "Help Desk Application" ),
    /** the .NET viewer of the document comparison */
    PDFCNetViewer( "Comparison .NET Viewer" ),
    /** the NUnit client of the document comparison */
    PDFCNUnit( "Comparison NUnit Client" ),
    /** a Java client without a browser */
    Java( "Java" ),
    /** Microsoft Edge */
    EDGE( "Edge" ),
    /** Microsoft Internet Explorer */
    IE( "Internet Explorer" ),
    /** Mozilla Firefox */
    FIREFOX( "Firefox" ),
    /** Opera */
    OPERA( "Opera" ),
    /** Google Chrome or another Chromium browser */
    CHROME( "Chrome" ),
    /** Apple Safari */
    SAFARI( "Safari" ),
    /** any other or no browser */
    UNKNOWN( "Unknown" );

    private final String displayName;

    private Browser( String displayName )
    {
        this.displayName = displayName;
    }

    /**
     * @return the name for the user
     */
    @Nonnull
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Find the browser of a user agent. The clients write their name into the user agent.
     *
     * @param userAgent the header "User-Agent", can be null
     * @return the browser, never null
     */
    @Nonnull
    public static Browser parseBrowser( @Nullable String userAgent )
    {
        if( userAgent == null )
        {
            return UNKNOWN;
        }
        // The own clients come first and are found by the constant name, not the display name,
        // e.g. "HdMobile" in the user agent.
        for( Browser client : new Browser[] { Designer, HdMobile, HdApplication, PDFCNetViewer, PDFCNUnit } )
        {
            if( userAgent.contains( client.name() ) )
            {
                return client;
            }
        }
        // Only a prefix counts for Java.
        if( userAgent.startsWith( "Java" ) )
        {
            return Java;
        }
        // The order matters: Edge and Opera user agents also contain "Chrome/", and Chrome user
        // agents contain "Safari/", so each is tested before the more general one.
        if( userAgent.contains( "Edg/" ) || userAgent.contains( "Edge/" ) )
        {
            return EDGE;
        }
        // "Trident/" catches Internet Explorer 11, whose user agent has no "MSIE ".
        if( userAgent.contains( "MSIE " ) || userAgent.contains( "Trident/" ) )
        {
            return IE;
        }
        if( userAgent.contains( "Firefox/" ) )
        {
            return FIREFOX;
        }
        if( userAgent.contains( "OPR/" ) || userAgent.contains( "Opera" ) )
        {
            return OPERA;
        }
        if( userAgent.contains( "Chrome/" ) || userAgent.contains( "Chromium/" ) )
        {
            return CHROME;
        }
        if( userAgent.contains( "Safari/" ) )
        {
            return SAFARI;
        }
        return UNKNOWN;
    }
}
