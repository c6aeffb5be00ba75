/*
 * Stand-in for the viewer's source of rendered report data: the interface through which a report view asks for the
 * pages, the group tree and the exports of a report.
 */
package com.inet.viewer;

import java.util.Properties;

/**
 * The source of the rendered data of one report for a report view.
 */
public interface RenderData
{
    /**
     * Returns the location of the report.
     * @return the location
     */
    public String getReportLocation();

    /**
     * Sets the location of the report.
     * @param location the location
     */
    public void setReportLocation( String location );

    /**
     * Returns the title of the report.
     * @return the title
     */
    public String getReportTitle();

    /**
     * Sets the title of the report.
     * @param title the title
     */
    public void setReportTitle( String title );

    /**
     * Returns a property of the report request.
     * @param key the key
     * @return the value or null
     */
    public String getReportProperty( String key );

    /**
     * Sets a property of the report request.
     * @param key the key
     * @param value the value
     */
    public void setReportProperty( String key, String value );

    /**
     * Returns all properties of the report request.
     * @return the properties
     */
    public Properties getProperties();

    /**
     * Returns whether the prompts are asked again on a refresh.
     * @return true if asked again
     */
    public boolean isPromptOnRefresh();

    /**
     * Sets whether the prompts are asked again on a refresh.
     * @param promptOnRefresh true to ask again
     */
    public void setPromptOnRefresh( boolean promptOnRefresh );

    /**
     * Returns the number of pages; may wait until the report is rendered.
     * @return the page count
     * @throws ViewerException if the report cannot be rendered
     */
    public int getPageCount() throws ViewerException;

    /**
     * Returns whether the report has more pages than the page limit allows.
     * @return true if the limit is exceeded
     * @throws ViewerException if the report cannot be rendered
     */
    public boolean isPageLimitExceeded() throws ViewerException;

    /**
     * Returns the data of a page.
     * @param pageNumber the page, starting with 1
     * @return the data
     * @throws ViewerException if the page cannot be rendered
     */
    public byte[] getPageData( int pageNumber ) throws ViewerException;

    /**
     * Renders the report again and returns the data of a page.
     * @param pageNumber the page, starting with 1
     * @return the data
     * @throws ViewerException if the page cannot be rendered
     */
    public byte[] refreshPageData( int pageNumber ) throws ViewerException;

    /**
     * Returns the data of an embedded font.
     * @param fontID the id of the font
     * @return the data
     */
    public byte[] getFontData( int fontID );

    /**
     * Returns the data of the group tree.
     * @return the data
     * @throws ViewerException if the report cannot be rendered
     */
    public byte[] getGroupTree() throws ViewerException;

    /**
     * Starts an export and returns the number of its chunks.
     * @param exportProperties the export properties, e.g. "export_fmt"
     * @return the number of chunks
     * @throws ViewerException if the export fails
     */
    public int getExportChunkCount( Properties exportProperties ) throws ViewerException;

    /**
     * Returns the next chunk of the running export.
     * @return the chunk, or null after the last one
     * @throws ViewerException if the export fails
     */
    public byte[] getNextExportChunk() throws ViewerException;

    /**
     * Searches a text in the pages.
     * @param searchText the text
     * @param startPage the page to start on
     * @param flags the search flags
     * @return the search result data
     */
    public byte[] search( String searchText, int startPage, int flags );

    /**
     * Keeps the rendered report alive in the cache of the server.
     */
    public void resetServerCacheTimeout();

    /**
     * Stops the rendering.
     */
    public void stop();

    /**
     * Returns a copy of this render data for another report view.
     * @return the copy
     */
    public RenderData getCopy();
}
