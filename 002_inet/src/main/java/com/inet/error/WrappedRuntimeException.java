package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * Carries a checked exception through code that may throw only unchecked ones.
 */
@InternalApi
public class WrappedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param cause the wrapped exception
     */
    public WrappedRuntimeException( Throwable cause ) {
        // With a non-null cause, the message is the cause's toString.
        super( cause );
    }
}
