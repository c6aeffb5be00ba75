package com.inet.http.servlet;

import com.inet.http.PluginDispatcherServlet;
import com.inet.logging.LogManager;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Runs the {@link Filter}s that are registered as extensions before the dispatcher servlet. Each filter is initialized
 * before its first use.
 */
public class FilterLoader
{
    @Nonnull
    private final PluginDispatcherServlet dispatcher;

    /**
     * Holds the filters whose init finished. A filter whose init threw stays out and is
     * initialized again on its next use.
     */
    private final Set<Filter>             initialized = ConcurrentHashMap.newKeySet();

    /**
     * @param dispatcher the servlet that handles the request after all filters
     */
    public FilterLoader( @Nonnull PluginDispatcherServlet dispatcher )
    {
        this.dispatcher = dispatcher;
    }

    /**
     * Run the filters and then the dispatcher.
     *
     * @param request the request
     * @param response the response
     * @throws IOException if reading or writing fails
     * @throws ServletException if a filter or the dispatcher fails
     */
    public void doFilter( ServletRequest request, ServletResponse response ) throws IOException, ServletException
    {
        // Filters run only while the plugin manager is in state INIT; in any other state the
        // request goes straight to the dispatcher.
        List<Filter> filters = ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT
                        ? DynamicExtensionManager.getInstance().get( Filter.class ) : Collections.emptyList();
        // A new chain per request keeps the index per request, so concurrent requests never share
        // a position.
        new FilterChain()
        {
            private int index;

            @Override
            public void doFilter( ServletRequest req, ServletResponse res ) throws IOException, ServletException
            {
                if( index < filters.size() )
                {
                    // The index moves before the filter runs, so a call back into this chain
                    // reaches the next filter. A filter that does not call the chain ends the
                    // request without the dispatcher.
                    Filter filter = filters.get( index++ );
                    init( filter );
                    filter.doFilter( req, res, this );
                }
                else
                {
                    dispatcher.doFilter( req, res );
                }
            }
        }.doFilter( request, response );
    }

    /**
     * Initialize a filter on its first use.
     *
     * @param filter the filter
     * @throws ServletException if the filter can not be initialized
     */
    private void init( @Nonnull Filter filter ) throws ServletException
    {
        // The lock makes check, init and add one step, so two first requests do not initialize a
        // filter twice.
        synchronized( initialized )
        {
            if( initialized.contains( filter ) )
            {
                return;
            }
            filter.init( new FilterConfig()
            {
                @Override
                public String getFilterName()
                {
                    // The class name is the filter name, and the init parameters are those of the
                    // dispatcher servlet.
                    return filter.getClass().getName();
                }

                @Override
                public ServletContext getServletContext()
                {
                    return dispatcher.getServletContext();
                }

                @Override
                public String getInitParameter( String name )
                {
                    return dispatcher.getInitParameter( name );
                }

                @Override
                public Enumeration<String> getInitParameterNames()
                {
                    return dispatcher.getInitParameterNames();
                }
            } );
            initialized.add( filter );
        }
    }

    /**
     * Destroy all initialized filters.
     */
    public void destroy()
    {
        // A failing destroy is logged and the other filters are still destroyed. After the clear,
        // each filter is initialized again on its next use.
        for( Filter filter : initialized )
        {
            try
            {
                filter.destroy();
            }
            catch( Throwable th )
            {
                LogManager.getConfigLogger().error( th );
            }
        }
        initialized.clear();
    }
}
