/*
 * Stand-in for the report engine's exception that a requested page of a cached report does not exist.
 */
package com.inet.report.cache;

import com.inet.report.ReportException;

/**
 * The requested page does not exist in the rendered report.
 */
public class PageOutOfRangeException extends ReportException
{
    /**
     * Creates the exception.
     * @param page the requested page
     * @param pageCount the number of pages of the report
     */
    public PageOutOfRangeException( int page, int pageCount )
    {
        super( "Page " + page + " is out of range; the report has " + pageCount + " pages.", 0 );
    }
}
