package com.inet.authentication.base;

import javax.servlet.http.HttpServletRequest;

/**
 * A login that needs the current request, for example to read the address of the client.
 */
public interface ServletLoginProcessor
{
    /**
     * Set the request that is handled now. Called for each request of the session.
     *
     * @param request the request
     */
    public void setRequest( HttpServletRequest request );
}
