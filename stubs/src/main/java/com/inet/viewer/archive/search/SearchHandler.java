/*
 * Stand-in for the viewer's text search in the rendered pages of a RenderData. The pages are in the format of the
 * renderer, which the stand-in does not read, so a search fails.
 */
package com.inet.viewer.archive.search;

import com.inet.viewer.RenderData;

/**
 * Searches a text in the rendered pages of a report.
 */
public class SearchHandler
{
    private final RenderData data;

    /**
     * Creates the search.
     * @param data the rendered report
     */
    public SearchHandler( RenderData data )
    {
        this.data = data;
    }

    /**
     * Searches a text.
     * @param searchText the text
     * @param startPage the page to start on
     * @param flags the search flags
     * @return the search result
     * @throws UnsupportedOperationException always: the stand-in cannot read the rendered pages
     */
    public byte[] search( String searchText, int startPage, int flags )
    {
        throw new UnsupportedOperationException( "The viewer stand-in cannot search the rendered pages of " + data.getReportLocation() );
    }
}
