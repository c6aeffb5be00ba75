package com.inet.http.error;

/**
 * An error that answers the request with a given HTTP status code.
 */
public class HttpFailedException extends RuntimeException
{
    /**
     * Not checked. Any int is kept as given.
     */
    private final int httpStatusCode;

    /**
     * @param httpStatusCode the HTTP status code of the response
     * @param message the description of the error
     */
    public HttpFailedException( int httpStatusCode, String message )
    {
        super( message );
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * @return the HTTP status code of the response
     */
    public int getHttpStatusCode()
    {
        return httpStatusCode;
    }
}
