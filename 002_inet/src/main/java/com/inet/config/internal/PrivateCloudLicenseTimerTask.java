/*
 * Checks that a configured external server URL reaches this server: a timer task stores a random
 * token and key in LicenseCallbackPluginServlet, fetches the token under
 * .well-known/license-challenge/ on that URL and compares the body with the key. URLs that pass go
 * into a verified set, while pending and failure messages go into a result cache, and
 * externalUrlAssignable and isKnown answer from these two stores. The first task created also
 * registers a servlet filter that holds back requests while no valid license exists, until its
 * first check has run.
 */
package com.inet.config.internal;

import com.inet.cache.MemoryStoreMap;
import com.inet.config.ConfigKeyParser;
import com.inet.error.ErrorCode;
import com.inet.http.security.TrustAllTrustManager;
import com.inet.id.GUID;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to check if the defined URL is valid and reachable from outside.
 */
public class PrivateCloudLicenseTimerTask extends DefaultTimerTask
{

    /**
     * Normalized URLs, with trailing slash, that passed the challenge.
     */
    private static final Set<String> verifiedUrls = ConcurrentHashMap.newKeySet();

    /**
     * Pending or failure message per normalized URL; a hit makes externalUrlAssignable return it
     * without scheduling another task.
     */
    private static final MemoryStoreMap<String, String> urlCheckResults = new MemoryStoreMap<>( 600, false );

    private static final String WELLKNOWN_LICENSE_CHALLENGE = ".well-known/license-challenge/";

    /**
     * Cleared by the first constructor call or by firstLicenseWasParsed; only while it is true
     * does a new task register a challenge filter.
     */
    private static boolean firstLicensePending = true;

    private String serverUrl;

    /**
     * Counts failed rounds; the task cancels itself after the sixth failure.
     */
    private int failedAttempts;

    private final ChallengeFilter challengeFilter;

    private PrivateCloudLicenseTimerTask( @Nonnull String serverURL )
    {
        this.serverUrl = Objects.requireNonNull( serverURL );
        // Only the first task gets the filter; others keep challengeFilter null, so their cancel
        // has nothing to unregister.
        if( firstLicensePending )
        {
            firstLicensePending = false;
            challengeFilter = new ChallengeFilter();
            DynamicExtensionManager.getInstance().register( Filter.class, challengeFilter );
        }
        else
        {
            challengeFilter = null;
        }
    }

    /**
     * Marks that the first license was parsed, so no further challenge filter is registered.
     */
    public static void firstLicenseWasParsed()
    {
        firstLicensePending = false;
    }

    /**
     * Appends a slash so that forms with and without a trailing slash share one cache entry, and
     * so a URL ending in /app resolves the challenge path under app instead of replacing it.
     */
    @Nonnull
    private static String normalizeUrl( @Nonnull URL url )
    {
        String serverUrl = url.toString();
        if( serverUrl.endsWith( "/" ) )
        {
            return serverUrl;
        }
        else
        {
            return serverUrl + "/";
        }
    }

    /**
     * Check if a URL can be accessed from an external system.
     *
     * @param serverURL URL to check
     * @return null if the URL is usable or contains an error message if the URL is not valid. If the URL was not checked
     *         before the check was started.
     */
    public static String externalUrlAssignable( @Nonnull URL serverURL )
    {
        String serverUrl = normalizeUrl( serverURL );
        if( verifiedUrls.contains( serverUrl ) )
        {
            return null;
        }
        String result = urlCheckResults.get( serverUrl );
        if( result != null )
        {
            return result;
        }

        // Without the servlet API no check can run; the message is still cached so later calls
        // return it directly.
        if( ServerPluginManager.IS_SERVLET_API )
        {
            // Runs at once and then every 10000 ms until it succeeds or cancels after too many
            // failures.
            DefaultTimer.getInstance().schedule( new PrivateCloudLicenseTimerTask( serverUrl ), 0, 10000 );
            result = "External visible URL '" + serverUrl
                    + "' was not validated. Validation to access this URL is running. Check again in a minute.";
        }
        else
        {
            result = "External visible URL can't validated without an webserver.";
        }
        // Caching the pending message keeps further calls for the same URL from scheduling a
        // second task.
        urlCheckResults.put( serverUrl, result );
        return result;
    }

    /**
     * Check if the URL was already used for a check. If not, then loading a license was not tried.
     * 
     * @param serverURL URL to check
     * @return true if license was checked, false if not.
     */
    public static boolean isKnown( @Nonnull URL serverURL )
    {
        String serverUrl = normalizeUrl( serverURL );
        return verifiedUrls.contains( serverUrl ) || urlCheckResults.get( serverUrl ) != null;
    }

    @Override
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "URL was set from admin")
    public void runImpl() throws Throwable
    {
        ServerPluginManager instance = ServerPluginManager.getInstance();
        // Before plugin initialisation is complete the round is skipped without counting as a
        // failure.
        if( instance.getState() != ServerPluginManager.ServerPluginManagerState.INIT || !instance.isInitFinish() )
        {
            return;
        }
        Logger configLogger = LogManager.getConfigLogger();
        configLogger.info( "Checking license for external visible URL: " + serverUrl );
        String token = GUID.generateNew().toString();
        // Token and expected key are generated anew for each round.
        byte[] key = GUID.generateNew().toString().getBytes();
        try
        {
            LicenseCallbackPluginServlet.putToken( token, key );
            URL url = new URL( new URL( serverUrl ), WELLKNOWN_LICENSE_CHALLENGE + token );
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            try
            {
                // The connection is set up through TrustAllTrustManager before it is opened;
                // connect and read timeouts are 5 seconds each.
                TrustAllTrustManager.trustAllCerticates( conn, false );
                conn.setConnectTimeout( 5000 );
                conn.setReadTimeout( 5000 );
                // Success needs status 200 and a body equal byte for byte to the key.
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK
                    && Arrays.equals( key, IOFunctions.readBytes( conn.getInputStream() ) ) )
                {
                    verifiedUrls.add( serverUrl.toString() );
                    urlCheckResults.remove( serverUrl.toString() );
                    // Cancelling also unregisters this task's filter before the parser is reset.
                    cancel();
                    ConfigKeyParser.reset();
                    return;
                }
            }
            catch( IOException e )
            {
                // IO errors fall through to the failure message below.
                configLogger.error( e );
            }

            String message = "Check of external visible URL '" + serverUrl
                    + "' and license token request returns: " + StringFunctions.getUserFriendlyErrorMessage( conn );
            configLogger.error( message );
            // Replaces the pending message so callers see the latest failure reason.
            urlCheckResults.put( serverUrl, message );
        }
        finally
        {
            // The token is removed in every case, so each token serves a single round.
            LicenseCallbackPluginServlet.removeToken( token );
        }
        if( ++failedAttempts > 5 )
        {
            cancel();
        }
    }

    @Override
    public boolean cancel()
    {
        // Only the task that registered the filter unregisters it.
        if( challengeFilter != null )
        {
            DynamicExtensionManager.getInstance().unregister( Filter.class, challengeFilter );
        }
        return super.cancel();
    }

    /**
     * Filter that holds requests for a short time until the first license check has run.
     */
    private class ChallengeFilter implements Filter
    {
        private final Object lock = new Object();

        @Override
        public void init( FilterConfig filterConfig ) throws ServletException
        {
            // Runs one check right away on the common pool, then removes the filter and wakes all
            // requests waiting on the lock.
            ForkJoinPool.commonPool().execute( ( ) -> {
                PrivateCloudLicenseTimerTask.this.run();
                if( challengeFilter != null )
                {
                    DynamicExtensionManager.getInstance().unregister( Filter.class, challengeFilter );
                }
                synchronized( lock )
                {
                    lock.notifyAll();
                }
            } );
        }

        @Override
        public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
                throws IOException, ServletException
        {
            // Challenge requests pass at once, as they are what the check itself fetches; other
            // requests wait only while the current license is invalid.
            if( !( (HttpServletRequest)request ).getRequestURI().contains( WELLKNOWN_LICENSE_CHALLENGE )
                && !ConfigKeyParser.getCurrent().isValid() )
            {
                synchronized( lock )
                {
                    try
                    {
                        // Waits at most 5 seconds, then continues the chain whether or not the
                        // check has finished.
                        lock.wait( 5000 );
                    }
                    catch( InterruptedException e )
                    {
                        // An interrupt is rethrown through ErrorCode.throwAny, so the request is
                        // not passed on.
                        ErrorCode.throwAny( e );
                    }
                }
            }
            chain.doFilter( request, response );
        }

        @Override
        public void destroy()
        {
            // nothing to do
        }
    }

}
