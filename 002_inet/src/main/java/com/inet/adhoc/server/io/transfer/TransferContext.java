package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ReportPages;
import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * The interface to provide generic
 * operations for all page handlers.
 * <p>
 * This is used in the {@link TransferHandler2}s to access the models of the pages.
 */
public interface TransferContext {

    /**
     * Replace a page by an other page
     * 
     * @param old the page to replace
     * @param page the new page
     */
    void replacePage( Page old, Page page );

    /**
     * Returns the report pages.
     * 
     * @return the state as {@link ReportPages}
     */
    ReportPages getServerState();

    /**
     * Set the model to the page of the given type
     *
     * @param type the requested page type
     * @param newModel the model
     */
    void setModel( PageType type, ModelElement newModel );

    /**
     * Returns the model for the given type
     *
     * @param type the requested type
     * @return the model
     */
    ModelElement getModel( PageType type );

    /**
     * Searches for the model of the requested type
     *
     * @param type the requested type
     * @return the model
     */
    ModelElement findModel( PageType type );

    /**
     * Returns the locale
     * @return Locale the locale
     */
    Locale getLocale();

    /**
     * Clears the model for the given {@link PageType}.
     *
     * @param type the requested {@link PageType}
     */
    void clearModel( PageType type );

    /**
     * Moves items from a source list to a destination list.
     *
     * @param from the source list
     * @param to the destination list
     * @param pages the dispatcher
     * @param index the index where to add the pages
     */
    void moveItems( List<Page> from, List<Page> to, PageTransferDispatcher pages, int index );

    /**
     * Returns the properties.
     *
     * @return the properties
     */
    Properties getProperties();

    /**
     * Whether the pages are read only.
     *
     * @return TRUE if the page cannot be changed
     */
    boolean isReadOnly();

    /**
     * Returns the items from the given list.
     *
     * @param position the position of the requested list
     * @return a list with items
     */
    List<Page> getPageItems( int position );

    /**
     * Returns the list of available data view models.
     *
     * @return a list
     */
    List<DataView> getAvailableDatasources();

    /**
     * Whether a data view element is required.
     *
     * @return TRUE if a datasource element is necessary
     */
    boolean isDbViewRequired();

    /**
     * Returns the number of pages stored in a list.
     *
     * @param position the position of the list
     * @return the size of the given collection of pages
     */
    int getCount( int position );

    /**
     * Returns a range from the list for a number of pages.
     *
     * @param position the position
     * @param count the number of pages
     * @return the pages
     * @throws TransferException if the pages cannot be read
     * @throws ReportException if the pages cannot be read
     */
    List<Page> getRange( int position, int count ) throws TransferException, ReportException;

    /**
     * Returns the items for the given position.
     *
     * @param position the position of the pages
     * @return a list
     * @throws TransferException if the pages cannot be read
     * @throws ReportException if the pages cannot be read
     */
    List<Page> loadItems( int position ) throws TransferException, ReportException;

    /**
     * Set the summaries.
     *
     * @param pageFormat the page format
     * @param summaries summaries to set
     */
    void setSummaries( int pageFormat, Map<String,ArrayList<ReportEntry>> summaries );

    /**
     * Resets all pages.
     */
    void reset();

    /**
     * Merges a list of pages into the list for the given position.
     *
     * @param position the position of the pages
     * @param pages the list of pages
     * @return the complete list of the merge
     * @throws TransferException if the pages cannot be read
     * @throws ReportException if the pages cannot be read
     */
    List<Page> mergeItems( int position, List<Page> pages ) throws TransferException, ReportException;

    /**
     * Can pages be added without a valid datasource attached.
     * 
     * @return if a page without datasource can be added.
     */
    boolean isEmptyAllowed();
}
