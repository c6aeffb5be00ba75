package com.inet.http.servlet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A cookie with the attribute "SameSite", which the servlet API does not know. The cookie is written as header.
 */
public class CookieWithSameSite extends Cookie
{
    /**
     * Null until set, and then the attribute is omitted.
     */
    private String sameSite;

    /**
     * @param name the name of the cookie
     * @param value the value of the cookie
     */
    public CookieWithSameSite( String name, String value )
    {
        super( name, value );
    }

    /**
     * @param sameSite the value of the attribute "SameSite": "Strict", "Lax" or "None"; null or empty to omit it
     */
    public void setSameSite( @Nullable String sameSite )
    {
        this.sameSite = sameSite;
    }

    /**
     * Add the header "Set-Cookie" with this cookie to the response.
     *
     * @param response the response
     */
    public void addCookieTo( @Nonnull HttpServletResponse response )
    {
        // Name and value are written as they are. A null value gives "name=".
        StringBuilder header = new StringBuilder( getName() ).append( '=' );
        if( getValue() != null )
        {
            header.append( getValue() );
        }
        if( getPath() != null )
        {
            header.append( "; Path=" ).append( getPath() );
        }
        if( getDomain() != null )
        {
            header.append( "; Domain=" ).append( getDomain() );
        }
        // A negative max age, the Cookie default of -1, writes neither attribute, so the cookie
        // lasts only for the browser session.
        if( getMaxAge() >= 0 )
        {
            header.append( "; Max-Age=" ).append( getMaxAge() );
            // Max-Age 0 deletes the cookie. The past Expires also deletes it for clients that read
            // only Expires.
            if( getMaxAge() == 0 )
            {
                header.append( "; Expires=Thu, 01 Jan 1970 00:00:00 GMT" );
            }
        }
        if( getSecure() )
        {
            header.append( "; Secure" );
        }
        if( isHttpOnly() )
        {
            header.append( "; HttpOnly" );
        }
        if( sameSite != null && !sameSite.isEmpty() )
        {
            header.append( "; SameSite=" ).append( sameSite );
        }
        // addHeader keeps the other cookies of the response. Calling this twice adds the cookie
        // twice.
        response.addHeader( "Set-Cookie", header.toString() );
    }
}
