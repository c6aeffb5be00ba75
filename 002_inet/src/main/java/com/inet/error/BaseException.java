package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * An exception with an error code, whose message is the message of the code.
 */
@InternalApi
public class BaseException extends RuntimeException implements HasErrorCode {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * Creates the exception.
     *
     * @param code the error code
     * @param cause the cause, may be null
     * @param args the values for the placeholders of the message of the code
     */
    public BaseException( ErrorCode code, Throwable cause, Object... args ) {
        // The message is built once, in the locale of the creating thread. A later change of
        // locale does not alter it.
        super( code.getMsg( args ), cause );
        // Only the number is kept, not the code itself.
        this.errorCode = code.getErrorCodeNumber();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
