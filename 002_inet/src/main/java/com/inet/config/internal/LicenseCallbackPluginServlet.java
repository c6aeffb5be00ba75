package com.inet.config.internal;

import com.inet.http.PluginServlet;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the license challenge of {@link PrivateCloudLicenseTimerTask}: a request for a known token returns its
 * key, which shows that the external URL reaches this server.
 */
public class LicenseCallbackPluginServlet extends HttpServlet implements PluginServlet
{
    /**
     * Static, so all instances of the servlet share the tokens. It is concurrent because requests
     * read it on their own threads while tokens are put and removed elsewhere.
     */
    private static final Map<String, byte[]> TOKENS = new ConcurrentHashMap<>();

    /**
     * Add a token that the servlet answers with its key.
     *
     * @param token the token, the last part of the path
     * @param key the key to answer
     */
    static void putToken( @Nonnull String token, @Nonnull byte[] key )
    {
        TOKENS.put( token, key );
    }

    /**
     * Remove a token.
     *
     * @param token the token
     */
    static void removeToken( @Nonnull String token )
    {
        TOKENS.remove( token );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getPathSpec()
    {
        return "/.well-known/license-challenge";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String pathInfo = req.getPathInfo();
        // Only the part after the last slash is the token, so a path info of "/a/b" looks up "b".
        // A request without path info finds no token.
        byte[] key = pathInfo == null ? null : TOKENS.get( pathInfo.substring( pathInfo.lastIndexOf( '/' ) + 1 ) );
        if( key == null )
        {
            // An unknown or already removed token gets 404, so the challenge for it fails.
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        resp.setContentType( "application/octet-stream" );
        // The key bytes are written exactly as stored, with no encoding or framing.
        resp.getOutputStream().write( key );
    }
}
