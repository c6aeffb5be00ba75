/*
 * Stand-in for the report engine's factory of report exceptions: builds them from error codes.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;

/**
 * Creates report exceptions for error codes.
 */
public class ReportExceptionFactory
{
    private ReportExceptionFactory()
    {
    }

    /**
     * Creates an exception for an error code.
     * @param code the error code
     * @param params the parameters of the message
     * @return the exception
     */
    public static ReportException createReportException( ReportErrorCode code, Object... params )
    {
        return new ReportException( message( code, params ), code.getErrorCodeNumber() );
    }

    /**
     * Wraps a throwable into a report exception; a report exception is handed back as it is.
     * @param cause the cause
     * @return the exception
     */
    public static ReportException createReportExceptionWithCause( Throwable cause )
    {
        if( cause instanceof ReportException )
        {
            return (ReportException)cause;
        }
        ReportException ex = new ReportException( String.valueOf( cause ), 0 );
        ex.initCause( cause );
        return ex;
    }

    /**
     * Creates an exception for an error code with a cause.
     * @param cause the cause
     * @param code the error code
     * @param params the parameters of the message
     * @return the exception
     */
    public static ReportException createReportExceptionWithCause( Throwable cause, ReportErrorCode code, Object... params )
    {
        ReportException ex = createReportException( code, params );
        ex.initCause( cause );
        return ex;
    }

    private static String message( ReportErrorCode code, Object[] params )
    {
        return code.getMsg( params );
    }
}
