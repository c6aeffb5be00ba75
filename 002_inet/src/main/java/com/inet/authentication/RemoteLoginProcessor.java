package com.inet.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A {@link LoginProcessor} that gets the login data from the client in a handshake, for example with the header
 * "Authorization".
 */
public interface RemoteLoginProcessor
{
    /**
     * Read the login data that the client has sent.
     *
     * @param request the request
     * @param response the response that asks the client for more data if needed
     * @return true if the request can be handled; false if the response was written and must be sent
     */
    public boolean transferClientLoginData( HttpServletRequest request, HttpServletResponse response );

    /**
     * Ask the client for the login data, for example with a challenge.
     *
     * @param request the request
     * @param response the response
     */
    public void requestLoginData( HttpServletRequest request, HttpServletResponse response );
}
