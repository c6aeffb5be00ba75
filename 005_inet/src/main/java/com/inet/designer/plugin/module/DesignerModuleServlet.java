/*
 * Delivers the remote designer web module under "/remotedesigner". An empty or root path serves
 * the HTML template with its app script, filling a PARAMETERS placeholder from the query string
 * plus an instance parameter. One named image is served as static content, and any other path gets
 * an access-denied-or-not-found error.
 */
package com.inet.designer.plugin.module;

import com.inet.error.BaseErrorCode;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet content delivery for the Designer module
 */
public class DesignerModuleServlet extends AngularApplicationServlet
{
    /**
     * Create a new servlet
     */
    public DesignerModuleServlet()
    {
        // This base path must match the path that DesignerModule reports.
        super( "/remotedesigner" );
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> replace ) throws IOException
    {
        // static content or HTML main page
        if( pathInfo == null || pathInfo.trim().isEmpty() || pathInfo.trim().equals( "/" ) )
        {
            ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "remotedesigner.html" ) );
            metaData.addJsPath( "remotedesigner.app.js" );
            Map<String, String> replacements = new HashMap<String, String>();
            String queryString = request.getQueryString();
            // The instance ID comes from the "instance" parameter, falls back to the session
            // client cookie when empty, and may still end up null.
            String instanceID = request.getParameter( "instance" );
            if( StringFunctions.isEmpty( instanceID ) )
            {
                instanceID = ServletUtils.getSessionClientCookie( request );
            }
            // URL-encoding stops reserved characters in the ID from splitting the query string.
            // For example, query "a=1" with instance "x y" gives "a=1&instance=x+y", and query
            // "a=1" with no instance gives "a=1&".
            String ihead = instanceID != null ? "instance=" + URLEncoder.encode( instanceID, "UTF-8" ) : "";
            replacements.put( "PARAMETERS", queryString != null ? queryString + "&" + ihead : ihead );
            AngularContentService.serveTemplate( request, response, replacements, metaData );
        }
        else if( pathInfo.equals( "remoteDesignerDownload.png" ) )
        {
            // Only the exact name without a leading slash matches here.
            AngularContentService.serveStaticContent( request, response, getClass().getResource( "images/remoteDesignerDownload.png" ), getPath(), true );
        }
        else
        {
            // Any unmatched path is reported as an error against the module path.
            AngularContentService.handleError( request, response, pathInfo, "/remotedesigner", BaseErrorCode.AccessDeniedOrFileNotExists, null );
        }
    }
}
