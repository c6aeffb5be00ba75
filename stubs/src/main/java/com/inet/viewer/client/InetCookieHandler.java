/*
 * Stand-in for the viewer's cookie handler: a cookie manager that keeps the cookies in memory and starts with the
 * cookies handed over at the start of the program.
 */
package com.inet.viewer.client;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A cookie handler that accepts all cookies and keeps them in memory.
 */
public class InetCookieHandler extends CookieManager
{
    private static final List<Object[]> INITIAL = new ArrayList<Object[]>();

    /**
     * Creates a handler with the initial cookies.
     */
    public InetCookieHandler()
    {
        super( null, CookiePolicy.ACCEPT_ALL );
        synchronized( INITIAL )
        {
            for( Object[] entry : INITIAL )
            {
                addCookies( (URI)entry[0], (String)entry[1] );
            }
        }
    }

    /**
     * Creates a handler for a server with a cookie.
     * @param baseUrl the URL of the server
     * @param cookie the cookie, "name=value", or null for none
     * @return the handler
     */
    public static InetCookieHandler create( URL baseUrl, String cookie )
    {
        InetCookieHandler handler = new InetCookieHandler();
        if( cookie != null )
        {
            try
            {
                handler.addCookies( baseUrl.toURI(), cookie );
            }
            catch( URISyntaxException e )
            {
                throw new IllegalArgumentException( e );
            }
        }
        return handler;
    }

    /**
     * Sets a cookie that every handler created later starts with.
     * @param uri the URI of the server
     * @param cookie the cookie, "name=value"; several cookies are separated by ';'
     */
    public static void setInitialCookie( URI uri, String cookie )
    {
        synchronized( INITIAL )
        {
            INITIAL.add( new Object[] { uri, cookie } );
        }
    }

    private void addCookies( URI uri, String cookie )
    {
        for( String part : cookie.split( ";" ) )
        {
            if( part.trim().isEmpty() )
            {
                continue;
            }
            for( HttpCookie c : HttpCookie.parse( part.trim() ) )
            {
                if( c.getPath() == null )
                {
                    c.setPath( "/" );
                }
                getCookieStore().add( uri, c );
            }
        }
    }
}
