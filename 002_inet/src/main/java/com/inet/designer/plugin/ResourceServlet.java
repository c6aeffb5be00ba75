package com.inet.designer.plugin;

import com.inet.http.PluginServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Servlet that serves the static resources below its path spec.
 */
public class ResourceServlet extends HttpServlet implements PluginServlet
{

    @Nonnull
    private final String pathSpec;

    /**
     * Creates a servlet for the given path.
     *
     * @param pathSpec the path this servlet is registered for
     */
    public ResourceServlet( @Nonnull String pathSpec )
    {
        this.pathSpec = pathSpec;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String getPathSpec()
    {
        return pathSpec;
    }

    /**
     * Here we serve the file.
     *
     * @param req request handled
     * @param res response
     */
    @Override
    public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
    {
        String path = req.getPathInfo();
        if( path == null )
        {
            // A missing path info is treated as "/" so the resource path still starts from the
            // servlet path.
            path = "/";
        }
        // The leading "/" of the servlet path is removed, so "/lib" plus "/x.js" gives the
        // resource "lib/x.js".
        StaticResourceServer.serveResource( this, req, res, ( req.getServletPath() + path ).substring( 1 ) );
    }

}
