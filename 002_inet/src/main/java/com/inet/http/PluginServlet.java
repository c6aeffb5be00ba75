package com.inet.http;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A servlet of a plugin, registered as extension. The {@link PluginDispatcherServlet} passes it all requests below its
 * path.
 */
public interface PluginServlet
{
    /**
     * @return the path below which this servlet handles the requests, for example "/api"
     */
    @Nonnull
    public String getPathSpec();

    /**
     * Handle a request. A plugin servlet that is a {@link Servlet} of the server's servlet API handles it with its own
     * service method; other plugin servlets can not be served by the dispatcher.
     *
     * @param request the request
     * @param response the response
     * @throws ServletException if the request can not be handled
     * @throws IOException if reading or writing fails
     */
    public default void service( ServletRequest request, ServletResponse response ) throws ServletException, IOException
    {
        // A class that also implements Servlet must implement service with this signature, which
        // replaces this default. So this only runs for plugin servlets that are no Servlet.
        throw new ServletException( getClass().getName() + " for " + getPathSpec() + " is not a " + Servlet.class.getName() );
    }
}
