package com.inet.http;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * Extension that decides which servlet answers the requests that no other {@link PluginServlet} handles, for example
 * the start page.
 */
public interface RootServletProvider
{
    /**
     * @param request the request
     * @return the servlet for the request or null if this provider does not handle it
     */
    @Nullable
    public PluginServlet getRootServlet( HttpServletRequest request );
}
