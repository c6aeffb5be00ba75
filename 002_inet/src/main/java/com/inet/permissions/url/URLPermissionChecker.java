package com.inet.permissions.url;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.Nullable;

/**
 * Checks the addresses of requests.
 */
public class URLPermissionChecker
{
    private URLPermissionChecker()
    {
    }

    /**
     * Check whether an address names this machine. A list separated by commas (like the header X-Forwarded-For) is local
     * only if every entry is local. Host names other than "localhost" are not resolved and count as not local.
     *
     * @param address the address, an IP literal or a host name
     * @return true if the address is a loopback address
     */
    public static boolean isLocalHost( @Nullable String address )
    {
        if( address == null || address.trim().isEmpty() )
        {
            return false;
        }
        for( String part : address.split( "," ) )
        {
            String host = part.trim();
            // Brackets around an IPv6 literal, as in "[::1]", are removed so that the address
            // itself is parsed.
            if( host.startsWith( "[" ) && host.endsWith( "]" ) )
            {
                host = host.substring( 1, host.length() - 1 );
            }
            if( host.equalsIgnoreCase( "localhost" ) )
            {
                continue;
            }
            if( host.isEmpty() || !( host.indexOf( ':' ) >= 0 || host.matches( "[0-9.]+" ) ) )
            {
                return false;
            }
            try
            {
                // an IP literal is parsed without a name lookup
                if( !InetAddress.getByName( host ).isLoopbackAddress() )
                {
                    return false;
                }
            }
            catch( UnknownHostException e )
            {
                return false;
            }
        }
        return true;
    }
}
