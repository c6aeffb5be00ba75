/*
 * Serves the remote Designer's Angular page under /remotedesigner. An empty or root path renders
 * the HTML template with its app script and fills its PARAMETERS placeholder from the request's
 * query string and an instance id. One named image is served as static content, and every other
 * path is answered with an access denied or not found error. Query strings are normalised pair by
 * pair through a decode-then-encode step before they reach the template.
 */
package com.inet.designer.plugin.module;

import com.inet.error.BaseErrorCode;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Servlet for the remote Designer module.
 */
public class RemoteDesignerServlet extends AngularApplicationServlet {

    /**
     * Constructor.
     */
    public RemoteDesignerServlet() {
        // The base path passed here is the one returned by getPath and used when building module
        // metadata and serving static content below.
        super("/remotedesigner");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> headers )
            throws IOException {

        // Blank paths and a single slash, ignoring surrounding whitespace, both count as the
        // module's entry page.
        if (path == null || path.trim().isEmpty() || path.trim().equals( "/" )) {
            ModuleMetaData moduleMetaData = new ModuleMetaData( getPath(), getClass().getResource( "remotedesigner.html" ) );
            moduleMetaData.addJsPath( "remotedesigner.app.js" );

            Map<String, String> replacementMap = new HashMap<>();
            
            String params = req.getQueryString();
            if( params != null ) {
                params = encodeQueryString( params );
            }
            // An explicit instance request parameter wins. When it is absent or empty, the session
            // client cookie is used, and when both are missing no instance pair is added.
            String instanceParam = req.getParameter( "instance" );
            if(StringFunctions.isEmpty( instanceParam )) {
                instanceParam = ServletUtils.getSessionClientCookie(req);
            }
            String tmp =  instanceParam != null ? "instance="+URLEncoder.encode( instanceParam, "UTF-8" ) : "";
            // For the query "a=1" and instance "x" the placeholder becomes "a=1&instance=x";
            // without a query it is just "instance=x".
            replacementMap.put( "PARAMETERS", params != null ? params + "&" + tmp: tmp);
            
            AngularContentService.serveTemplate( req, resp, replacementMap, moduleMetaData );
        } else if (path.equals( "remoteDesignerDownload.png" )) {
            AngularContentService.serveStaticContent( req, resp, getClass().getResource( "images/remoteDesignerDownload.png" ),
                                                      getPath(), true );
        } else {
            AngularContentService.handleError( req, resp, path, "/remotedesigner", BaseErrorCode.AccessDeniedOrFileNotExists,
                                               null );
        }
    }

    /**
     * Rebuilds the query string with each name and value URL encoded.
     * @param query the raw query string
     * @return the encoded query string
     * @throws IOException if the encoding is not supported
     */
    private static String encodeQueryString( String query ) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Pairs are split only on '&', and a pair without '=' is encoded as a whole. Only the
        // first '=' separates name from value, so "k=a=b" keeps "a=b" as the value and encodes its
        // '=' as "%3D".
        String[] pairs = query.split( "&" );
        for( int i = 0; i < pairs.length; i++ ) {
            if( i > 0 ) {
                sb.append( '&' );
            }
            String pair = pairs[i];
            int idx = pair.indexOf( '=' );
            if( idx < 0 ) {
                sb.append( encodeQueryPart( pair ) );
            } else {
                sb.append( encodeQueryPart( pair.substring( 0, idx ) ) ).append( '=' ).append( encodeQueryPart( pair.substring( idx + 1 ) ) );
            }
        }
        return sb.toString();
    }

    /**
     * Decodes and URL encodes a single part of a query string.
     * @param part the part
     * @return the encoded part
     * @throws IOException if the encoding is not supported
     */
    private static String encodeQueryPart( String part ) throws IOException {
        String decoded;
        try {
            // Decoding first keeps already encoded input from being encoded twice: "a%20b" decodes
            // to "a b" and re-encodes as "a+b". Input with a broken escape such as "%zz" makes the
            // decoder throw IllegalArgumentException, so the raw text is encoded instead and
            // becomes "%25zz".
            decoded = URLDecoder.decode( part, "UTF-8" );
        } catch( IllegalArgumentException e ) {
            decoded = part;
        }
        return URLEncoder.encode( decoded, "UTF-8" );
    }
}
