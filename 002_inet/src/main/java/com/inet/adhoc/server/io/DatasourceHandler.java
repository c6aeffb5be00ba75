/*
 * Answers a datasource request. It fetches the datasources for designer or non-designer mode from
 * the handler-package lookup and stores them as page data on the server's Datasource page, when
 * that page exists. It then returns a copy of the list with an OK status and the active and
 * leading page types.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.RenderData2;

import java.util.HashMap;

/**
 * Serves the datasource dialog. The available datasources are sent to the client.
 */
public class DatasourceHandler implements RequestHandler {

    private final RenderData2 server;

    public DatasourceHandler( RenderData2 server ) {
        super();
        this.server = server;
    }

    @Override
    public Response handle( AdHocRequest request ) {
        // The map returned by the request's getProperties() is filled with the reply keys and
        // passed on as the response properties.
        HashMap<String, XMLValue> responseProps = request.getProperties();
        ValueObjectList datasourceList = com.inet.adhoc.server.handler.DatasourceHandler.getDataSources( request.isDesigner() );
        Page nextPage = server.getPage( PageType.Datasource );

        if( nextPage != null ) {
            nextPage.setPageData( datasourceList );
        }

        responseProps.put( "KEY_RESPONSE", new XMLString( "VALUE_RESPONSE_OK" ) );
        // The reply gets datasourceList.copy(), while the Datasource page keeps the list object
        // itself.
        responseProps.put( "KEY_REQUEST_UPDATED_DATASOURCES", datasourceList.copy() );
        return new DefaultResponse( server.getActivePageTypes(), nextPage, server.getLeadingPageTypes(), responseProps );
    }
}
