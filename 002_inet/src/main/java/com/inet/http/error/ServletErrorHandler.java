package com.inet.http.error;

import com.inet.annotations.InternalApi;
import com.inet.authentication.base.LoginManager;
import com.inet.error.ErrorCodeHelper;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.StaticLogger;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Basic class to render error pages.
 *
 */
@InternalApi
public class ServletErrorHandler
{
    /**
     * Per-thread flag. If rendering an error page fails and re-enters sendErrorPage on the same
     * thread, that nested call returns at once instead of recursing.
     */
    private static ThreadLocal<Boolean> recursionGuard = ThreadLocal.withInitial(() -> false);

    /**
     * Method for sending the error page to client, this is the default implementation to be used by the servlet
     * container and is not to be called by HTTP Plugins.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     * @param error the exception to be rendered in the response
     */
    public static void sendErrorPage( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                      @Nonnull Throwable error )
    {
        if( recursionGuard.get() )
        {
            return;
        }
        try
        {
            recursionGuard.set( true );
            sendErrorPageRecusive( request, response, error );
        }
        finally
        {
            // Cleared in finally so that a pooled thread can render later errors even if this
            // rendering threw.
            recursionGuard.set( false );
        }
    }

    /**
     * Method for sending the error page to client, this is the default implementation to be used by the servlet
     * container and is not to be called by HTTP Plugins.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     * @param error the exception to be rendered in the response
     */
    public static void sendErrorPageRecusive( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                              @Nonnull Throwable error )
    {
        // Every provider is asked for a priority and the highest one wins, but only if it is zero
        // or more. With no providers, or only negative priorities, the built-in HTML page below is
        // used.
        List<PrioritizedProvider> list = new ArrayList<>();
        List<ServletErrorHandlerProvider> loadProvider =
            ServerPluginManager.getInstance().get( ServletErrorHandlerProvider.class );
        if( loadProvider.size() > 0 )
        {
            for( ServletErrorHandlerProvider provider : loadProvider )
            {
                int p = provider.priority( request, response, error );
                list.add( new PrioritizedProvider( p, provider ) );
            }
            // comparePriority reverses the comparison, so the list is sorted in descending order
            // and index 0 holds the highest priority. Collections.sort is stable, so equal
            // priorities keep their loading order.
            Collections.sort( list );
            PrioritizedProvider provider = list.get( 0 );
            if( provider.priority >= 0 )
            {
                provider.getProvider().sendErrorPage( request, response, error );
                return;
            }
        }
        try
        {
            // Unlike the JSON provider, this always overwrites any status that was set earlier.
            int ec = ErrorCodeHelper.getHttpStatusCode( error );
            response.setStatus( ec );
            ServletOutputStream sos = response.getOutputStream();
            StringWriter sw = new StringWriter();
            sw.append( "<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'/>"
                           + "<title>Error " + ec + "</title></head><body>" + "<h2>HTTP ERROR: " + ec
                           + "</h2><p>Problem accessing: " );
            // The request URI comes from the client and is HTML-encoded before being embedded in
            // the page.
            sw.append( StringFunctions.encodeHTML( request.getRequestURI() ) );
            sw.append( "<p>Reason:<pre>" );
            // When stack traces are hidden, only the exception's toString is shown. Otherwise the
            // full trace is shown, also encoded.
            if( ErrorCodeHelper.isHideStackTraceToUser( error, request ) )
            {
                sw.append( StringFunctions.encodeHTML( error.toString() ) );
            }
            else
            {
                StringWriter stackTrace = new StringWriter();
                error.printStackTrace( new PrintWriter( stackTrace ) );
                sw.append( StringFunctions.encodeHTML( stackTrace.toString(), false ) );
            }
            sw.append( "</pre><hr /><i><small>Powered by " );
            sw.append( ApplicationDescription.get().getApplicationName() );
            sw.append( "</small></i>" );
            // The page is built in memory and written once as UTF-8 bytes, which matches the
            // charset in the meta tag.
            sos.write( sw.toString().getBytes( StandardCharsets.UTF_8 ) );
        }
        catch( IOException ex )
        {
            // Only IOException is caught. Runtime exceptions propagate to sendErrorPage, whose
            // finally still clears the guard.
            LogManager.getConfigLogger().error( ex );
        }
    }

    /**
     * Test if this is a client abort exception.
     *
     * @param error the exception to test
     * @return true if it is a client abort exception.
     */
    public static boolean isClientAbort( @Nonnull Throwable error )
    {
        return StaticLogger.isClientAbort( error );
    }

    /**
     * Raw Comparable: compareTo casts its argument, so comparing with any other type throws
     * ClassCastException.
     */
    private static class PrioritizedProvider implements Comparable
    {
        private int priority;

        private ServletErrorHandlerProvider provider;

        /**
         * basic ctr
         *
         * @param priority the priority
         * @param provider the provider
         */
        PrioritizedProvider( int priority, ServletErrorHandlerProvider provider )
        {
            this.priority = priority;
            this.provider = provider;
        }

        /**
         * @return the error handler
         */
        ServletErrorHandlerProvider getProvider()
        {
            return provider;
        }

        public int comparePriority( PrioritizedProvider o )
        {
            // The arguments are swapped to give descending order, for example 300 before -300.
            return Integer.compare( o.priority, priority );
        }

        @Override
        public int compareTo( Object o )
        {
            return comparePriority( (PrioritizedProvider)o );
        }
    }

    /**
     * @see LoginManager#forceLogin(HttpServletRequest, HttpServletResponse)
     * @param request the servlet request to check if a login is possible
     * @param response the response for sending a redirect to a login page or writing and error state (401)
     * @return if used as error handler true if the current error handling should continue or false if the error handling can be
     *         skipped (error is already fixed by this forceLogin)
     * @throws IOException if an I/O error occurs while handling the response
     */
    @SuppressFBWarnings( value = "UNVALIDATED_REDIRECT", justification = "Validation occur in ServletUtils.createRedirectURL" )
    public static boolean handleUnautorized( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        // 401 is set before the login attempt and stays in place unless forceLogin changes it.
        response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );

        // A one-element array, so the anonymous wrapper can record whether the login handler
        // requested the output stream, meaning it wrote a body itself.
        boolean[] isCommitted = new boolean[1];
        response = new HttpServletResponseWrapper( response )
        {
            @Override
            public ServletOutputStream getOutputStream() throws IOException
            {
                isCommitted[0] = true;
                return super.getOutputStream();
            }

            @Override
            public void sendError( int sc ) throws IOException
            {
                // A 401 via sendError is suppressed because the status is already 401. Other codes
                // pass through.
                if( sc != 401 )
                {
                    super.sendError( sc );
                }
            }

            @Override
            public void flushBuffer() throws IOException
            {
                // Flushing is forwarded only after the output stream was requested, so the
                // response is not committed by a handler that wrote nothing.
                if( isCommitted[0] )
                {
                    super.flushBuffer();
                }
            }

        };
        // The user is captured before the login so that a newly logged-in account can be detected
        // afterwards.
        GUID userBefore = UserManager.getInstance().getCurrentUserAccountID();
        if( LoginManager.forceLogin( request, response ) )
        {
            GUID userAfter = UserManager.getInstance().getCurrentUserAccountID();
            // If the login switched to a different, non-null user, the client is redirected back
            // to the requested page. It returns false because the redirect replaces the error
            // page.
            if( userAfter != null && !Objects.equals( userBefore, userAfter ) )
            {
                String uri = ServletUtils.getRequestPage( request );
                if( uri != null )
                {
                    response.sendRedirect( ServletUtils.createRedirectURL( request, uri ) );
                    return false;
                }
            }
        }
        // Returns true, meaning error handling should continue, only if the login handler never
        // took the output stream.
        return !isCommitted[0];
    }
}
