package com.inet.adhoc.io;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.PageType;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * This factory is responsible for creating the requests to the ad hoc server.
 * 
 *
 */
public interface RequestFactory extends Serializable {

    /**
     * Creates an {@link DefaultRequest} to send an initial request to the server.
     * 
     * @param locale The default display locale or null
     * @return a request containing the {@code ServerCommand.Init}.
     */
    public AdHocRequest createInitRequest( Locale locale );

    /**
     * Creates a new page request. The page in the answer will be the given pageType. The requestPage is the page that caused this action.
     *
     * @param responsePage the page type that will be the requested answer page from the server.
     * @param requestPage the page that contains the user choices that caused this request.
     * @param element the user choices that are set on the requested page
     * @param loadDsInfo true to request the available pages as preview, false to request the page
     * @return an {@link DefaultRequest} that is issued from the client side
     */
    public AdHocRequest createPageRequest( PageType responsePage, PageType requestPage, ModelElement element, boolean loadDsInfo );

    /**
     * Creates an update request instead of nextPage/previousPage requests.
     * 
     * @param updatePage the pageType for which the page element should be updated with the user choices on the server.
     * @return an update-request.
     */
    public AdHocRequest createUpdateRequest( PageType updatePage );

    /**
     * Creates a request for the details of a table source with the available tables.
     * 
     * @param tableSource the tableSource that is requested to read its details.
     * @param availableDatabaseTables a list of available tables.
     * @return a request for the tablesource details;
     */
    public AdHocRequest createTableSourceRequest( TableSource2 tableSource, List<TableSource2> availableDatabaseTables );

    /**
     * Creates a request without any information for the updated data sources.
     * 
     * @return a request for updated data sources.
     */
    public AdHocRequest createUpdatedDatasourcesRequest();
}
