package com.inet.http.servlet;

import com.inet.lib.util.Scope;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The locale of the client for the current thread, used for the texts that the server sends to the client.
 */
public class ClientLocale
{
    /**
     * Threads are reused across requests. A value stays on the thread until it is set again, and
     * null falls back to the default locale.
     */
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale of the client of the current thread, else the default locale
     */
    @Nonnull
    public static Locale getThreadLocale()
    {
        Locale locale = LOCALE.get();
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Set the locale of the client of the current thread.
     *
     * @param locale the locale, null to use the default locale
     */
    public static void setThreadLocale( @Nullable Locale locale )
    {
        LOCALE.set( locale );
    }

    /**
     * Set the locale of the client from a request: the locale remembered in the session, else the locale that the
     * browser requests.
     *
     * @param request the request
     */
    public static void setThreadLocale( @Nonnull HttpServletRequest request )
    {
        Locale locale = null;
        // With false, no session is created just to read the locale.
        HttpSession session = request.getSession( false );
        if( session != null )
        {
            try
            {
                locale = (Locale)session.getAttribute( Locale.class.getName() );
            }
            catch( IllegalStateException ex )
            {
                // the session was invalidated
            }
        }
        // request.getLocale gives the server's default locale when the browser sends no
        // Accept-Language.
        setThreadLocale( locale != null ? locale : request.getLocale() );
    }

    /**
     * Set the locale of the current thread until the returned scope is closed.
     *
     * @param locale the locale
     * @return the scope that restores the previous locale
     */
    @Nonnull
    public static Scope scope( @Nullable Locale locale )
    {
        // The raw value, possibly null, is kept, so closing restores "not set" rather than fixing
        // the default locale. Nested scopes must be closed in reverse order.
        Locale previous = LOCALE.get();
        setThreadLocale( locale );
        return () -> setThreadLocale( previous );
    }
}
