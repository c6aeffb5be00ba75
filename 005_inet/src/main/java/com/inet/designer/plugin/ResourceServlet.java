package com.inet.designer.plugin;

import com.inet.http.PluginServlet;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that delivers the static resources below its path.
 */
public class ResourceServlet
    extends HttpServlet
    implements PluginServlet
{

    @Nonnull
    private final String pathSpec;

    /**
     * Creates the servlet.
     * 
     * @param pathSpec the part of the URL path indicating the resource
     */
    public ResourceServlet( @Nonnull String pathSpec )
    {
        this.pathSpec = pathSpec;
    }

    @Nonnull
    @Override
    public String getPathSpec()
    {
        return pathSpec;
    }

    @Override
    public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
    {
        // A missing path info is treated as "/" so the servlet path alone names the resource.
        String pathInfo = req.getPathInfo();
        if( pathInfo == null )
        {
            pathInfo = "/";
        }
        // The leading slash is removed, so "/core" with "/a.png" looks up "core/a.png".
        ServletResources.sendResource( this, req, res, ( req.getServletPath() + pathInfo ).substring( 1 ) );
    }
}
