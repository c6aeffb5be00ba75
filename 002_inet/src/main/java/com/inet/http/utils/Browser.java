package com.inet.http.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The kind of the browser of a request, known from its header "User-Agent".
 */
public enum Browser
{
    /** Microsoft Internet Explorer */
    IE,
    /** any other or no browser */
    UNKNOWN;

    /**
     * Find the browser of a user agent.
     *
     * @param userAgent the header "User-Agent", can be null
     * @return the browser, never null
     */
    @Nonnull
    public static Browser parseBrowser( @Nullable String userAgent )
    {
        if( userAgent != null && (userAgent.contains( "MSIE " ) || userAgent.contains( "Trident/" )) )
        {
            return IE;
        }
        return UNKNOWN;
    }
}
