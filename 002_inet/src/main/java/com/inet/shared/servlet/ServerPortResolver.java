package com.inet.shared.servlet;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

/**
 * Finds the scheme, host and port by which a client reached the server, like
 * "https://example.org:8443". Behind a proxy the headers X-Forwarded-Proto, X-Forwarded-Host and
 * X-Forwarded-Port tell them; else the request does. Default ports are left out.
 */
public class ServerPortResolver {

    /**
     * Resolves the server URL of a request.
     *
     * @param req the request
     * @return the scheme, host and port, without a trailing slash
     */
    @Nonnull
    public StringBuffer resolve( @Nonnull HttpServletRequest req ) {
        String scheme = firstValue( req.getHeader( "X-Forwarded-Proto" ) );
        if( scheme == null ) {
            scheme = req.getScheme();
        }
        String host = firstValue( req.getHeader( "X-Forwarded-Host" ) );
        int port = -1;
        // Without a forwarded host, the port also comes from the request.
        if( host == null ) {
            host = req.getServerName();
            port = req.getServerPort();
        } else {
            int colon = host.lastIndexOf( ':' );
            // The port is split off at the last colon unless a ']' follows it. "[::1]" stays
            // whole, and "[::1]:8443" gives port 8443.
            if( colon > 0 && host.indexOf( ']', colon ) < 0 ) {
                try {
                    port = Integer.parseInt( host.substring( colon + 1 ) );
                    host = host.substring( 0, colon );
                } catch( NumberFormatException e ) {
                    // not a port
                }
            }
        }
        String forwardedPort = firstValue( req.getHeader( "X-Forwarded-Port" ) );
        // X-Forwarded-Port wins over a port from the host header or from the request.
        if( forwardedPort != null ) {
            try {
                port = Integer.parseInt( forwardedPort );
            } catch( NumberFormatException e ) {
                // keep the port found so far
            }
        }
        StringBuffer url = new StringBuffer( scheme ).append( "://" ).append( host );
        boolean defaultPort = port < 0 || ( "http".equalsIgnoreCase( scheme ) && port == 80 ) || ( "https".equalsIgnoreCase( scheme ) && port == 443 );
        if( !defaultPort ) {
            url.append( ':' ).append( port );
        }
        return url;
    }

    /**
     * Returns the first of comma separated header values, which is the one of the first proxy.
     */
    private static String firstValue( String header ) {
        if( header == null ) {
            return null;
        }
        // "a, b" gives "a".
        int comma = header.indexOf( ',' );
        String value = ( comma < 0 ? header : header.substring( 0, comma ) ).trim();
        // An empty value counts as missing, so the request value is used instead.
        return value.isEmpty() ? null : value;
    }
}
