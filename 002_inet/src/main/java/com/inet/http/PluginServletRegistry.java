package com.inet.http;

import com.inet.logging.LogManager;
import com.inet.plugin.DynamicExtensionManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The registered {@link PluginServlet}s by their path. A new registry takes the initialized servlets of the previous
 * one, initializes the new ones and destroys the ones that are not registered anymore.
 */
class PluginServletRegistry
{
    /**
     * Taken once at construction and never changed afterwards.
     */
    @Nonnull
    private final List<PluginServlet> servlets;

    /**
     * @param config the configuration to initialize the servlets with
     * @param previous the previous registry or null
     * @throws ServletException if a new servlet can not be initialized
     */
    PluginServletRegistry( @Nonnull ServletConfig config, @Nullable PluginServletRegistry previous ) throws ServletException
    {
        // Membership is decided by equals. A servlet in both lists is neither initialized again
        // nor destroyed. If an init throws, the constructor ends before any old servlet is
        // destroyed, and the servlets already initialized here are not destroyed.
        servlets = DynamicExtensionManager.getInstance().get( PluginServlet.class );
        List<PluginServlet> old = previous != null ? previous.servlets : new ArrayList<>();
        for( PluginServlet servlet : servlets )
        {
            // A plugin servlet that is no Servlet has no init or destroy.
            if( !old.contains( servlet ) && servlet instanceof Servlet )
            {
                ((Servlet)servlet).init( config );
            }
        }
        for( PluginServlet servlet : old )
        {
            if( !servlets.contains( servlet ) )
            {
                destroy( servlet );
            }
        }
    }

    /**
     * Find the servlet with the longest path that contains the path.
     *
     * @param path the path of the request below the context
     * @return the servlet or null
     */
    @Nullable
    PluginServlet getServlet( @Nonnull String path )
    {
        PluginServlet result = null;
        // With -1, a first match of any length is taken.
        int length = -1;
        for( PluginServlet servlet : servlets )
        {
            String spec = servlet.getPathSpec();
            // The longest spec wins, and for equal lengths the first in the list. "/" is left to
            // the other getServlet. Matching is by whole segments: "/api" matches "/api" and
            // "/api/x" but not "/apix".
            if( spec.length() > length && !spec.equals( "/" )
                && (path.equals( spec ) || path.startsWith( spec.endsWith( "/" ) ? spec : spec + '/' )) )
            {
                result = servlet;
                length = spec.length();
            }
        }
        return result;
    }

    /**
     * Find the servlet for the requests that no servlet path contains: the servlet of the first
     * {@link RootServletProvider} that handles the request, else the servlet with the path "/".
     *
     * @param path the path of the request below the context
     * @param request the request
     * @return the servlet or null
     */
    @Nullable
    PluginServlet getServlet( @Nonnull String path, @Nonnull HttpServletRequest request )
    {
        // Providers come before the "/" servlet, and the first provider that returns a servlet
        // wins.
        for( RootServletProvider provider : DynamicExtensionManager.getInstance().get( RootServletProvider.class ) )
        {
            PluginServlet servlet = provider.getRootServlet( request );
            if( servlet != null )
            {
                return servlet;
            }
        }
        for( PluginServlet servlet : servlets )
        {
            if( servlet.getPathSpec().equals( "/" ) )
            {
                return servlet;
            }
        }
        return null;
    }

    /**
     * Destroy all servlets.
     */
    void shutdown()
    {
        for( PluginServlet servlet : servlets )
        {
            destroy( servlet );
        }
    }

    /**
     * Every Throwable is logged and swallowed, so one failing servlet does not stop the others
     * from being destroyed.
     */
    private static void destroy( @Nonnull PluginServlet servlet )
    {
        if( servlet instanceof Servlet )
        {
            try
            {
                ((Servlet)servlet).destroy();
            }
            catch( Throwable th )
            {
                LogManager.getConfigLogger().error( th );
            }
        }
    }
}
