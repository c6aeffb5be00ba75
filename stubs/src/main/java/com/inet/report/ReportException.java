/*
 * Stand-in for the report engine's exception: keeps a message and an error code.
 */
package com.inet.report;

import com.inet.error.HasErrorCode;

/**
 * The exception of the report engine. It carries the number of an error code.
 */
public class ReportException extends Exception implements HasErrorCode
{
    private final int errorCode;

    /**
     * Creates an exception with a message and an error code.
     * @param message the message
     * @param errorCode the number of the error code
     */
    public ReportException( String message, int errorCode )
    {
        super( message );
        this.errorCode = errorCode;
    }

    /**
     * Returns the number of the error code.
     * @return the error code
     */
    @Override
    public int getErrorCode()
    {
        return errorCode;
    }
}
