package com.inet.logging;

import com.inet.http.servlet.SessionStore;
import com.inet.shared.servlet.ProxyHttpServletRequest;

import java.util.Locale;

import javax.annotation.SuppressFBWarnings;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Eventlog to register all error messages that occured during the processing of http requests.
 */
public enum PluginDispatcherEventLog {
    /**
     * Log errors of the webserver. Parameter: HTTP Status, Server Port, Page, Query, Request Method, Content
     * Type, Content Length, Remote Address, User-Agent
     */
    Webserver;
    /**
     * Registered once per class load and shared by every constant.
     */
    private static final EventLog<PluginDispatcherEventLog> eventLog = EventLog.register( "webserver.error" );

    /**
     * Create a error log message with the details of the http request.
     *
     * @param request  the request of the http access
     * @param response the response of the http access
     */
    @SuppressFBWarnings(value = "SERVLET_CONTENT_TYPE", justification = "This is simply logging.")
    public void log( HttpServletRequest request, HttpServletResponse response )
    {
        // Order must match the parameter list in the Webserver constant's doc and the message
        // resource placeholders.
        Object[] arguments = new Object[] { //
                response.getStatus(), // Status
                ProxyHttpServletRequest.getHttpServerPort(request), // Server Port
                request.getRequestURI(), // Page
                request.getQueryString(), // Query
                request.getMethod(), // Request Method
                request.getContentType(), // Content Type
                request.getContentLength(), // Content Length
                SessionStore.getRemoteAddr(), // Remote Address
                request.getHeader( "User-Agent" ) // User-Agent
        };
        // The message text is resolved in the server's default locale, not the client's.
        String resource = SystemEventLog.MSG.getMsg( Locale.getDefault(), "eventlog." + this.name() );
        eventLog.log( this, resource, null, arguments );
    }
}
