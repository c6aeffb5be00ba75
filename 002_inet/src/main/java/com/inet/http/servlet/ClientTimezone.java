package com.inet.http.servlet;

import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The time zone of the client for the current thread, used to format dates for the client.
 */
public class ClientTimezone
{
    /**
     * A value stays on a reused thread until it is set again. Null falls back to the default time
     * zone.
     */
    private static final ThreadLocal<TimeZone> TIME_ZONE = new ThreadLocal<>();

    /**
     * @return the time zone of the client of the current thread, else the default time zone
     */
    @Nonnull
    public static TimeZone getTimeZone()
    {
        TimeZone timeZone = TIME_ZONE.get();
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * Set the time zone of the client of the current thread.
     *
     * @param timeZone the time zone, null to use the default time zone
     */
    public static void setTimeZone( @Nullable TimeZone timeZone )
    {
        TIME_ZONE.set( timeZone );
    }

    /**
     * Set the time zone of the client that is remembered in the session of the request.
     *
     * @param request the request
     */
    public static void setTimeZone( @Nonnull HttpServletRequest request )
    {
        TimeZone timeZone = null;
        // With false, no session is created just to read the time zone.
        HttpSession session = request.getSession( false );
        if( session != null )
        {
            try
            {
                timeZone = (TimeZone)session.getAttribute( TimeZone.class.getName() );
            }
            catch( IllegalStateException ex )
            {
                // the session was invalidated
            }
        }
        // Unlike the locale, there is no fallback from the request. Without a session value this
        // stores null, clearing a time zone left on the thread by an earlier request.
        setTimeZone( timeZone );
    }
}
