package com.inet.http.servlet;

import com.inet.annotations.InternalApi;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of the HttpServletResponse that will do nothing.
 */
@InternalApi
public class NopHttpServletResponse implements HttpServletResponse
{

    /**
     * Starts at 200. setStatus, sendError and sendRedirect all overwrite it, so callers can read
     * back the last status set.
     */
    private int status = 200;

    /**
     * Created lazily on the first getWriter call, then reused.
     */
    private PrintWriter writer;

    /**
     * Optional. Cookies are the only thing forwarded to a real response, and headers are always
     * discarded.
     */
    private HttpServletResponse cookieTarget;

    /**
     * Set the target to add cookies to.
     *
     * @param target the target
     */
    public void setCookieTarget( HttpServletResponse target )
    {
        cookieTarget = target;
    }

    /**
     * Provide the status set with {@link #sendError(int)} or {@link #setStatus(int)}.
     *
     * @return the status or 200 if not set
     */
    @Override
    public int getStatus()
    {
        return status;
    }

    /**
     * @param name the header name to search for
     * @return null
     */
    public String getHeader( String name )
    {
        // Headers are never stored, so this returns null even after setHeader.
        return null;
    }

    /**
     * @param cookie the cookie to set, will only work if set with {@link #setCookieTarget(HttpServletResponse)}
     */
    @Override
    public void addCookie( Cookie cookie )
    {
        if( cookieTarget != null )
        {
            cookieTarget.addCookie( cookie );
        }
    }

    /**
     * @param name the header name to set
     * @param date the date in milliseconds since January 1, 1970 GMT
     */
    public void addDateHeader( String name, long date )
    {
    }

    /**
     * @param name the header name to set
     * @param value the header value
     */
    @Override
    public void addHeader( String name, String value )
    {
    }

    /**
     * @param name the header name to set
     * @param value the header value
     */
    public void addIntHeader( String name, int value )
    {
    }

    /**
     * @param name the header name to search for
     * @return always false
     */
    public boolean containsHeader( String name )
    {
        return false;
    }

    /**
     * @param url the redirect url
     * @return null
     */
    public String encodeRedirectURL( String url )
    {
        // The encode methods return null, not the unchanged URL.
        return null;
    }

    /**
     * @param url the redirect url
     * @return null
     */
    public String encodeRedirectUrl( String url )
    {
        return null;
    }

    /**
     * @param url the url to rewrite
     * @return null
     */
    public String encodeURL( String url )
    {
        return null;
    }

    /**
     * @param url the url to rewrite
     * @return null
     */
    public String encodeUrl( String url )
    {
        return null;
    }

    /**
     * @param sc the status code
     */
    @Override
    public void sendError( int sc ) throws IOException
    {
        // Only the status is recorded. Nothing is committed and the response can still be used.
        status = sc;
    }

    /**
     * @param sc the status code
     * @param msg the message that describe the cause of the failure
     */
    @Override
    public void sendError( int sc, String msg ) throws IOException
    {
        status = sc;
    }

    /**
     * @param location a redirect location
     */
    @Override
    public void sendRedirect( String location ) throws IOException
    {
        // Records 302. The Location header is lost in the no-op setHeader, so only the status can
        // be observed.
        status = HttpServletResponse.SC_FOUND;
        setHeader( "Location", location );
    }

    /**
     * @param name the header name to set
     * @param date the date in milliseconds since January 1, 1970 GMT
     */
    public void setDateHeader( String name, long date )
    {
    }

    /**
     * @param name the header name to set
     * @param value the header value
     */
    @Override
    public void setHeader( String name, String value )
    {
    }

    /**
     * @param name the header name to set
     * @param value the header value
     */
    public void setIntHeader( String name, int value )
    {

    }

    /**
     * @param sc the status code
     */
    @Override
    public void setStatus( int sc )
    {
        status = sc;
    }

    /**
     * @param sc the status code
     * @param sm not used
     */
    public void setStatus( int sc, String sm )
    {
        status = sc;
    }

    /**
     * @return always false
     */
    @Override
    public boolean isCommitted()
    {
        // Never committed, so setting a status or resetting is always allowed.
        return false;
    }

    /**
     * No-op implementation.
     */
    public void reset()
    {
        // ignore
    }

    /**
     * No-op implementation.
     */
    public void resetBuffer()
    {
        // ignore
    }

    /**
     * @param len not used
     */
    public void setBufferSize( int len )
    {

    }

    /**
     * No-op implementation.
     *
     * @see ServletResponse#flushBuffer()
     */
    @Override
    public void flushBuffer() throws IOException
    {

    }

    /**
     * @see ServletResponse#getBufferSize()
     */
    public int getBufferSize()
    {
        return 0;
    }

    /**
     * @see ServletResponse#getCharacterEncoding()
     */
    public String getCharacterEncoding()
    {
        return null;
    }

    /**
     * @see ServletResponse#getLocale()
     */
    public Locale getLocale()
    {
        return null;
    }

    /**
     * @see NopServletOutputStream
     */
    @Override
    public ServletOutputStream getOutputStream() throws IOException
    {
        // Each call returns a new no-op stream, and all output is discarded.
        return new NopServletOutputStream();
    }

    /**
     * @see ServletResponse#getWriter()
     */
    public PrintWriter getWriter() throws IOException
    {
        if( writer == null )
        {
            // Uses the platform default charset, since this class has no character encoding.
            // Auto-flush is on.
            writer = new PrintWriter( new OutputStreamWriter( getOutputStream() ), true );
        }
        return writer;
    }

    /**
     * No-op implementation.
     *
     * @param cs character encoding
     * @see ServletResponse#setCharacterEncoding(String)
     */
    @Override
    public void setCharacterEncoding( String cs )
    {
        // ignore
    }

    /**
     * @param len content length
     * @see ServletResponse#setContentLength(int)
     */
    public void setContentLength( int len )
    {
        // ignore
    }

    /**
     * No-op implementation.
     *
     * @param type new content type
     * @see ServletResponse#setContentType(String)
     */
    @Override
    public void setContentType( String type )
    {
        // ignore
    }

    /**
     * @return always null
     * @see ServletResponse#getContentType()
     */
    @Override
    public String getContentType()
    {
        return null;
    }

    /**
     * No-op implementation.
     *
     * @param length content length
     * @see ServletResponse#setContentLengthLong(long)
     */
    @Override
    public void setContentLengthLong( long length )
    {
        // ignore
    }

    /**
     * No-op implementation.
     *
     * @param loc the locale
     * @see ServletResponse#setLocale(Locale)
     */
    public void setLocale( Locale loc )
    {
        // ignore
    }

    /**
     * @return always null
     * @see HttpServletResponse#getHeaderNames()
     */
    @Override
    public Collection<String> getHeaderNames()
    {
        // Returns null here, while getHeaders returns an empty list. Callers iterating over header
        // names must check for null.
        return null;
    }

    /**
     * @return an empty collection
     * @see HttpServletResponse#getHeaders(String)
     */
    @Override
    public Collection<String> getHeaders( String name )
    {
        return Collections.emptyList();
    }
}
