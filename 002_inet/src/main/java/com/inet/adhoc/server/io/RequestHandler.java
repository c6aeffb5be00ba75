package com.inet.adhoc.server.io;

import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;

import java.io.Serializable;

/**
 * Base interface for {@link AdHocRequest} handlers.
 */
public interface RequestHandler extends Serializable {

    /**
     * Handle the given request and return the response.
     *
     * @param request the new request to handle
     * @return a status response.
     * @throws ResponseException if the request fails; it contains the error response.
     */
    public Response handle( AdHocRequest request ) throws ResponseException;
}
