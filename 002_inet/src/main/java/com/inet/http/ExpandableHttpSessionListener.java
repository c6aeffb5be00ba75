package com.inet.http;

import com.inet.plugin.ServerPluginManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * This listener passes the session events to all {@link HttpSessionListener}s that are registered in the
 * {@link ServerPluginManager} and keeps the active sessions.<br>
 * <br>
 * Example: web.xml
 * <pre>{@code
 * <listener>
 *   <listener-class>com.inet.http.ExpandableHttpSessionListener</listener-class>
 * </listener>
 * }</pre>
 */
public class ExpandableHttpSessionListener implements HttpSessionListener
{
    /**
     * The container can create and destroy sessions on several threads while getActiveSessions
     * copies this set.
     */
    private static final Set<HttpSession> ACTIVE_SESSIONS = ConcurrentHashMap.newKeySet();

    /**
     * @return the registered listeners, empty before the plugins are initialized
     */
    @Nonnull
    private static List<HttpSessionListener> getListeners()
    {
        // Plugin listeners are asked only in the state INIT. In every other state no plugin
        // listener gets the event, but the session is still tracked.
        if( ServerPluginManager.getInstance().getState() != ServerPluginManager.ServerPluginManagerState.INIT )
        {
            return new ArrayList<>();
        }
        return ServerPluginManager.getInstance().get( HttpSessionListener.class );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sessionCreated( HttpSessionEvent se )
    {
        // Added before the listeners run, so they already find the new session among the active
        // ones.
        ACTIVE_SESSIONS.add( se.getSession() );
        for( HttpSessionListener listener : getListeners() )
        {
            listener.sessionCreated( se );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sessionDestroyed( HttpSessionEvent se )
    {
        // The listeners still see the session as active. The finally removes it even if a listener
        // throws, so destroyed sessions do not pile up.
        try
        {
            for( HttpSessionListener listener : getListeners() )
            {
                listener.sessionDestroyed( se );
            }
        }
        finally
        {
            ACTIVE_SESSIONS.remove( se.getSession() );
        }
    }

    /**
     * @return a copy of the sessions that are created and not yet destroyed
     */
    @Nonnull
    public static Collection<HttpSession> getActiveSessions()
    {
        // A snapshot that callers can iterate while sessions come and go.
        return new ArrayList<>( ACTIVE_SESSIONS );
    }
}
