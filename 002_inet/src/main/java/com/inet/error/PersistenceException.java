package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * Thrown if data can not be read from or written to the persistence.
 */
@InternalApi
public class PersistenceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param cause the cause
     */
    public PersistenceException( Throwable cause ) {
        // With a non-null cause, the message is the cause's toString.
        super( cause );
    }
}
