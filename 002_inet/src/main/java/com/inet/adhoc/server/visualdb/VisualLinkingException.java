package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.io.ResponseException;
import com.inet.report.ReportException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception is used for wrapping ResponseExceptions into ReportExceptions.
 *
 *
 */
public class VisualLinkingException extends ReportException
{

    /**
     * Must not be null: every overridden getter and printStackTrace variant dereferences it.
     */
    private final ResponseException error;

    /**
     * Creates a new exception that wraps the given response exception
     *
     * @param errorResponse the wrapped response exception
     */
    public VisualLinkingException( ResponseException errorResponse )
    {
        // The message and code given to the superclass are never read through this class's
        // getters: those are overridden to delegate to the wrapped exception.
        super( "", 0 );
        this.error = errorResponse;
    }

    /**
     * @return the message of the wrapped exception
     */
    @Override
    public String getLocalizedMessage()
    {
        return error.getMessage();
    }

    /**
     * @return the message of the wrapped exception
     */
    @Override
    public String getMessage()
    {
        return error.getMessage();
    }

    /**
     * @return the error code of the wrapped exception
     */
    @Override
    public int getErrorCode()
    {
        return error.getErrorCode();
    }

    /**
     * Logs this exception.
     */
    @Override
    public void printStackTrace()
    {
        // The no-argument form goes through XmlUtil.logError instead of the default Throwable
        // output to standard error.
        XmlUtil.logError( this );
    }

    /**
     * Prints the stack trace of the wrapped exception.
     */
    @Override
    public void printStackTrace( PrintStream s )
    {
        error.printStackTrace( s );
    }

    /**
     * Prints the stack trace of the wrapped exception.
     */
    @Override
    public void printStackTrace( PrintWriter writer )
    {
        error.printStackTrace( writer );
    }

}
