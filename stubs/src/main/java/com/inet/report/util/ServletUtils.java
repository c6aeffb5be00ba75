/*
 * Stand-in for the report engine's servlet helpers: finds the static resources that the servlets
 * serve, on the class path.
 */
package com.inet.report.util;

import java.net.URL;

/**
 * Helpers for servlets.
 */
public class ServletUtils
{
    /**
     * Finds a static resource on the class path. Paths that climb up with ".." are refused.
     * @param resource the path of the resource, for example "/images/logo.png"
     * @return the URL of the resource, or null if it is not found or refused
     */
    public static URL getServletResource( String resource )
    {
        if( resource == null || resource.contains( ".." ) || resource.contains( "\\" ) )
        {
            return null;
        }
        String path = resource;
        while( path.startsWith( "/" ) )
        {
            path = path.substring( 1 );
        }
        if( path.isEmpty() )
        {
            return null;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader != null ? loader.getResource( path ) : null;
        return url != null ? url : ServletUtils.class.getClassLoader().getResource( path );
    }
}
