// Stand-in for the remote web interface's servlet base of a module: serves the module's path and
// hands each GET request with the path below the module to the subclass.
package com.inet.remote.gui.angular;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

import com.inet.http.PluginServlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of a module of the web interface.
 */
public abstract class AngularApplicationServlet extends HttpServlet implements PluginServlet
{
    private static final long serialVersionUID = 1L;

    private final String      path;

    /**
     * Creates the servlet.
     *
     * @param path the path of the module, for example "/remotedesigner"
     */
    protected AngularApplicationServlet( String path )
    {
        this.path = path;
    }

    /**
     * Returns the path of the module.
     *
     * @return the path
     */
    public String getPath()
    {
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPathSpec()
    {
        return path;
    }

    /**
     * Passes a GET request to {@link #handleGet}.
     *
     * @param req the request
     * @param resp the response
     * @throws IOException if the answer can not be written
     */
    @Override
    protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String pathInfo = req.getPathInfo();
        if( pathInfo != null && pathInfo.startsWith( "/" ) )
        {
            pathInfo = pathInfo.substring( 1 );
        }
        HashMap<String, String> headers = new HashMap<>();
        for( String name : Collections.list( req.getHeaderNames() ) )
        {
            headers.put( name, req.getHeader( name ) );
        }
        handleGet( req, resp, pathInfo, headers );
    }

    /**
     * Answers a GET request.
     *
     * @param req the request
     * @param resp the response
     * @param path the path below the module, without leading slash; empty or null for the module
     * @param headers the request headers
     * @throws IOException if the answer can not be written
     */
    public abstract void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> headers ) throws IOException;
}
