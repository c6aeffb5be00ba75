package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * Thrown if the server can not serve the request at the moment, for example while an index is
 * built. It gives the HTTP status 503.
 */
@InternalApi
public class ServiceUnavailableException extends RuntimeException implements HasErrorCode {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the message of {@link BaseErrorCode#ServiceUnavailable}.
     */
    public ServiceUnavailableException() {
        // The message is looked up once, at creation, in the locale of the current thread.
        this( BaseErrorCode.ServiceUnavailable.getMsg() );
    }

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public ServiceUnavailableException( String message ) {
        super( message );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCode() {
        // The number is always that of ServiceUnavailable, whatever message was passed.
        return BaseErrorCode.ServiceUnavailable.getErrorCodeNumber();
    }
}
