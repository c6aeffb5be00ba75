package com.inet.lib.io;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers handlers for own URL protocols. The first registration installs a stream handler
 * factory in {@link URL} that serves the registered protocols; the JVM allows only one such factory.
 */
public class URLProtocolManager
{

    private static final ConcurrentHashMap<String, URLStreamHandler> HANDLERS = new ConcurrentHashMap<>();

    private static boolean installed;

    private URLProtocolManager()
    {
        // static helpers only
    }

    /**
     * Registers the handler for a protocol.
     *
     * @param protocol the protocol, like "persistence"
     * @param handler the handler for the URLs of the protocol
     * @throws Error if another factory was already installed in URL
     */
    public static synchronized void register( String protocol, URLStreamHandler handler )
    {
        HANDLERS.put( protocol.toLowerCase(), handler );
        if( !installed )
        {
            URL.setURLStreamHandlerFactory( new Factory() );
            installed = true;
        }
    }

    /**
     * The factory that serves the registered protocols and leaves all others to the JVM.
     */
    private static class Factory implements URLStreamHandlerFactory
    {
        @Override
        public URLStreamHandler createURLStreamHandler( String protocol )
        {
            return HANDLERS.get( protocol.toLowerCase() );
        }
    }
}
