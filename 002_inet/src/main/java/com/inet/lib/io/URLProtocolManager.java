package com.inet.lib.io;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers handlers for own URL protocols. The first registration installs a stream handler
 * factory in {@link URL} that serves the registered protocols; the JVM allows only one such factory.
 * Where another one is installed, as the OSGi framework of Eclipse does, the JVM asks the factory
 * as a provider (META-INF/services) for the protocols that the other one does not serve.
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
     */
    public static synchronized void register( String protocol, URLStreamHandler handler )
    {
        // Keys are lower case, as in createURLStreamHandler, so lookups ignore the case of the
        // protocol.
        HANDLERS.put( protocol.toLowerCase(), handler );
        if( !installed )
        {
            try
            {
                // The JVM throws an Error when a factory is already set.
                URL.setURLStreamHandlerFactory( new Factory() );
            }
            catch( Error e )
            {
                // another factory is installed: the JVM finds Factory as a provider
            }
            // Set even after the Error, so the factory is set at most once and later calls skip
            // the attempt.
            installed = true;
        }
    }

    /**
     * The factory that serves the registered protocols and leaves all others to the JVM.
     */
    public static class Factory extends URLStreamHandlerProvider
    {
        @Override
        public URLStreamHandler createURLStreamHandler( String protocol )
        {
            // Null for an unknown protocol lets the JVM use its built-in handler.
            return HANDLERS.get( protocol.toLowerCase() );
        }
    }
}
