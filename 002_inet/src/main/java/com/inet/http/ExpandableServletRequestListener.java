/*
 * Forwards servlet request lifecycle events to every ServletRequestListener registered with the
 * plugin manager. The list is fetched lazily, at the first event after the plugin manager reaches
 * its INIT state. At that same moment BLOCK_FILTER is unregistered from the dynamic extension
 * manager. Events that arrive earlier reach no listener. BLOCK_FILTER answers every request it
 * sees with a 500 error naming this class.
 */
package com.inet.http;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.SessionStore;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This listener uses the {@link ServerPluginManager} to find all {@link ServletRequestListener}.<br>
 * Use this class internal only to register your listener.<br>
 * Use {@link ServerPluginManager} to register your listeners.<br>
 * <br>
 * Example: web.xml
 * <pre>{@code
 * <listener>
 *   <listener-class>com.inet.http.ExpandableServletRequestListener</listener-class>
 * </listener>
 * }</pre>
 *
 */
@InternalApi
public class ExpandableServletRequestListener implements ServletRequestListener
{
    /**
     * Stays null until the plugin manager is in INIT state. Once set it is not reloaded, because
     * loadListeners only acts while it is null, so later registrations are not seen here.
     */
    private List<ServletRequestListener> listeners;

    private void loadListeners()
    {
        // Before INIT this check repeats on each event and does nothing. The first time it passes,
        // the block filter is unregistered in the same step as the listeners are taken.
        if ( listeners == null && ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT )
        {
            DynamicExtensionManager.getInstance().unregister( Filter.class, BLOCK_FILTER );
            listeners = ServerPluginManager.getInstance().get( ServletRequestListener.class );
        }
    }

    @Override
    public void requestDestroyed( ServletRequestEvent sre )
    {
        loadListeners();
        if( listeners != null )
        {
            for( ServletRequestListener listener : listeners )
            {
                listener.requestDestroyed( sre );
            }
        }

    }

    @Override
    public void requestInitialized( ServletRequestEvent sre )
    {
        loadListeners();
        if( listeners != null )
        {
            // Runs only with assertions enabled: no user may be bound to the thread when a request
            // starts. The message shows the leftover account id.
            assert UserManager.getInstance().getCurrentUserAccountID() == null : UserManager.getInstance()
                .getCurrentUserAccountID();
            // The request is stored before any listener runs, so listeners already find it in the
            // session store.
            SessionStore.setHttpServletRequest( (HttpServletRequest)sre.getServletRequest() );
            for( ServletRequestListener listener : listeners )
            {
                listener.requestInitialized( sre );
            }
        }
    }

    /**
     * A filter to block the access if the {@link ServletRequestListener} is not recoginzed with the dynamic
     * extension manager.
     */
    public static final Filter BLOCK_FILTER = new BlockFilter();

    static class BlockFilter implements Filter {

        @Override
        public void init( FilterConfig filterConfig )
        {
        }

        @Override
        public void destroy()
        {
        }

        /**
         * Never calls the chain, so a request this filter sees goes no further than the error
         * response.
         */
        @Override
        public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
                throws IOException, ServletException
        {
            ((HttpServletResponse)response).sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    ExpandableServletRequestListener.class.getName() + " must be registered" );
        }

    }
}
