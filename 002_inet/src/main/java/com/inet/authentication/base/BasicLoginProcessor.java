package com.inet.authentication.base;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Nonnull;

/**
 * Helper for the login with the HTTP basic authentication.
 */
public class BasicLoginProcessor
{
    /**
     * Decode the credentials of the header "Authorization" of the basic authentication.
     *
     * @param authorization the header value, "Basic " and the Base64 encoded "user:password"
     * @return an array with the user name and the password; the password is null if the credentials have no colon
     * @throws IllegalArgumentException if the value is not valid Base64
     */
    @Nonnull
    public static String[] parseCredentials( @Nonnull String authorization ) throws IllegalArgumentException
    {
        // The prefix check is case sensitive. Without "Basic ", the whole value is decoded.
        String encoded = authorization.startsWith( "Basic " ) ? authorization.substring( 6 ).trim() : authorization.trim();
        String credentials = new String( Base64.getDecoder().decode( encoded ), StandardCharsets.UTF_8 );
        // Splits at the first colon only, so "a:b:c" gives user "a" and password "b:c". "a:" gives
        // an empty password.
        int idx = credentials.indexOf( ':' );
        if( idx < 0 )
        {
            return new String[] { credentials, null };
        }
        return new String[] { credentials.substring( 0, idx ), credentials.substring( idx + 1 ) };
    }
}
