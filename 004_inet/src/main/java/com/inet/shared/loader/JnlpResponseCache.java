/*
 * A ResponseCache that never returns cached data; its put hook is used to make the JNLP
 * DownloadService load each URL fetched by an HTTP GET. install registers a new instance only when
 * no default cache exists. For .jar paths requested off the event thread, progress goes to the
 * installed LoadProgressListener or the service's default progress window; everything else uses a
 * listener that ignores all events. A thread-local marker skips the service call when put is
 * reached again on the same thread while loadResource is running.
 */
package com.inet.shared.loader;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.jnlp.DownloadService;
import javax.jnlp.DownloadServiceListener;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.SwingUtilities;

/**
 * Java ResponsCache that can be used to trigger the DownloadService of JNLP (webstart).
 */
class JnlpResponseCache extends ResponseCache {

    private final DownloadService downloadService;

    private final DownloadServiceListener listener;

    /**
     * Holds this instance while loadResource runs on the current thread and null otherwise.
     */
    private final ThreadLocal<Object> inCall = new ThreadLocal<>();

    /**
     * Static, set by install and shared by all instances; the latest install call wins.
     */
    private static LoadProgressListener progressListener;

    private static boolean debug = false;

    static {
        try {
            // A trace level of 2 or more enables debug output; without that property, the boolean
            // property jnlp.classloader.debug decides. A non-numeric trace level leaves debug
            // false and prints a warning.
            String traceLevel = System.getProperty( "javaplugin.trace.option" );
            if( traceLevel != null ) {
                debug = Integer.parseInt( traceLevel ) >= 2;
            } else {
                debug = Boolean.getBoolean( "jnlp.classloader.debug" );
            }
        } catch( Throwable t ) {
            t.printStackTrace();
            System.err.println( "NO LOGGING OF JNLPCACHE AVAILABLE!" );
        }
    }

    /**
     * Outside a JNLP environment the service lookup fails and is rethrown as NoClassDefFoundError,
     * the same error raised when the javax.jnlp classes are absent, so install's caller sees both
     * cases as one error type.
     */
    private JnlpResponseCache() throws NoClassDefFoundError {
        try {
            downloadService = (DownloadService)ServiceManager.lookup( "javax.jnlp.DownloadService" );
            // Silent listener, used for non-jar resources and for requests made on the event
            // thread.
            listener = new DownloadServiceListener() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void downloadFailed( URL arg0, String arg1 ) {
                    // ignore
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void progress( URL arg0, String arg1, long arg2, long arg3, int arg4 ) {
                    // ignore
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void upgradingArchive( URL arg0, String arg1, int arg2, int arg3 ) {
                    // ignore
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void validating( URL arg0, String arg1, long arg2, long arg3, int arg4 ) {
                    // ignore
                }

            };
            if( debug ) {
                System.out.println( "JnlpResponseCache: DownloadService is " + downloadService );
            }
        } catch( UnavailableServiceException exc ) {
            throw new NoClassDefFoundError( exc.toString() );
        }
    }

    /**
     * Install and set this JNLP cache as gloabl <CODE>ResponseCache</CODE>.
     * 
     * @param progressListener an listener which is notified about download status.
     */
    static void install( LoadProgressListener progressListener ) {
        if( debug ) {
            System.out.println( "JnlpResponseCache: Initializing" );
        }
        // Stored even when another cache is already the default, in which case no instance of this
        // class is installed to use it.
        JnlpResponseCache.progressListener = progressListener;
        final ResponseCache rc = ResponseCache.getDefault();
        if( rc == null ) {
            if( debug ) {
                System.out.println( "JnlpResponseCache: No default cache, setting instance of JnlpResponseCache" );
            }
            // Only installed when there is no default; an existing cache is left as it is.
            ResponseCache.setDefault( new JnlpResponseCache() );
        } else {
            if( debug ) {
                System.out.println( "JnlpResponseCache: Using cache instance '" + rc + "'" );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheResponse get( URI uri, String rqstMethod, Map<String, List<String>> rqstHeaders ) throws IOException {
        if( debug ) {
            System.out.println( "JnlpResponseCache: Get call for uri:" + uri + ", rqstMethod:" + rqstMethod );
        }

        // Always a cache miss, so every request goes to the network; this class acts only through
        // put.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheRequest put( URI uri, URLConnection conn ) throws IOException {
        if( debug ) {
            System.out.println( "JnlpResponseCache: Put call for uri:" + uri );
        }

        try {
            // getRequestProperties throws IllegalStateException once the connection is connected;
            // such connections are skipped without calling the service.
            conn.getRequestProperties();
        } catch( IllegalStateException ise ) {
            if( debug ) {
                System.out.println( "JnlpResponseCache: IllegalStateException, already connected" );
            }
            return null;
        }
        try {
            // The cast throws for non-HTTP connections such as file or jar URLs; that is caught
            // below, so only HTTP GET requests continue.
            if( !"GET".equals( ((HttpURLConnection)conn).getRequestMethod() ) ) {
                if( debug ) {
                    System.out.println( "JnlpResponseCache: No GET method" );
                }
                return null;
            }
        } catch( Exception exc ) {
            if( debug ) {
                System.out.println( "JnlpResponseCache: Exception: " + exc.toString() );
            }
            return null;
        }
        if( inCall.get() == null ) {
            if( debug ) {
                System.out.println( "JnlpResponseCache: Not calling for this cache" );
            }
            try {
                inCall.set( this );
                URL url = uri.toURL();
                DownloadServiceListener dsl = listener;
                // Example: a .jar requested on a worker thread shows progress; the same jar
                // requested on the event thread, or any non-jar path, uses the silent listener.
                boolean showProgress = url.getPath().endsWith( ".jar" ) && !SwingUtilities.isEventDispatchThread();
                if( showProgress ) {
                    // Without an installed LoadProgressListener, the service's default progress
                    // window is used.
                    dsl = progressListener != null ? progressListener : downloadService.getDefaultProgressWindow();
                }
                if( debug ) {
                    System.out.println( "JnlpResponseCache: Loading resource via service: " + url );
                }
                // A null version asks the service for the unversioned resource.
                downloadService.loadResource( url, null, dsl );
            } finally {
                // Cleared in finally so a failing loadResource does not leave the marker set and
                // block later service calls on this thread.
                inCall.set( null );
            }
        }
        if( debug ) {
            System.out.println( "JnlpResponseCache: PUT finished normally" );
        }
        // A null CacheRequest tells the protocol handler not to write the response into this
        // cache.
        return null;
    }
}
