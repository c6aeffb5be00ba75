package com.inet.http.error;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension that renders the error page of a request, see {@link ServletErrorHandler}.
 */
public interface ServletErrorHandlerProvider
{
    /**
     * Decide how well this provider fits the request. The provider with the highest priority renders the error page; a
     * negative priority means the provider does not handle the request.
     *
     * @param request the request
     * @param response the response
     * @param error the error
     * @return the priority
     */
    public int priority( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull Throwable error );

    /**
     * Write the error page.
     *
     * @param request the request
     * @param response the response
     * @param error the error
     */
    public void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable error );
}
