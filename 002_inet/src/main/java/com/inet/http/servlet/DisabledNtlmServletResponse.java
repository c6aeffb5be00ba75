package com.inet.http.servlet;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that drops the authentication challenges "NTLM" and "Negotiate", so that the browser does not start a
 * Windows login.
 */
public class DisabledNtlmServletResponse extends HttpServletResponseWrapper
{
    /**
     * @param response the wrapped response
     */
    public DisabledNtlmServletResponse( HttpServletResponse response )
    {
        super( response );
    }

    /**
     * @param name a header name
     * @param value the header value
     * @return true if the header is a challenge of NTLM or Negotiate
     */
    private static boolean isNtlmChallenge( String name, String value )
    {
        // Header names match in any case, but the value prefix only in this exact case. A null
        // value, or another challenge like "Basic", passes through.
        return "WWW-Authenticate".equalsIgnoreCase( name ) && value != null
            && (value.startsWith( "NTLM" ) || value.startsWith( "Negotiate" ));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHeader( String name, String value )
    {
        // A dropped setHeader leaves any earlier value of the header in place instead of replacing
        // it.
        if( !isNtlmChallenge( name, value ) )
        {
            super.setHeader( name, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addHeader( String name, String value )
    {
        if( !isNtlmChallenge( name, value ) )
        {
            super.addHeader( name, value );
        }
    }
}
