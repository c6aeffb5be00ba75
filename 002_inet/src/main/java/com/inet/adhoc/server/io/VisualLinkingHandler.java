/*
 * Refreshes one table source of the visual linking dialog. The first table source of the sent
 * JoinList is resolved by DatabaseTableBuilder against the table sources in the sent Database2
 * page data. On success, the server's VisualLinking table source with the same definition gets the
 * resolved fields, and a new VisualLinking page holding only the resolved table is returned with
 * an OK status.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.adhoc.server.database.ModelValidationException;

import java.util.HashMap;
import java.util.List;

/**
 * Handles edits of visual linking data.
 */
public class VisualLinkingHandler implements RequestHandler {

    private final RenderData2 server;

    public VisualLinkingHandler( final RenderData2 server ){
        this.server = server;
    }

    @Override
    public Response handle( final AdHocRequest request ){
        // The map returned by the request's getProperties() is filled and reused as the response
        // properties.
        HashMap<String, XMLValue> responseProps = request.getProperties();
        // Only the first table source of the sent JoinList is handled, so the list must not be
        // empty.
        TableSource2 tableSourceUpdate = ((JoinList)request.getPage().getUserChoices()).getTableSources().get( 0 );
        List<TableSource2> existingViews = ((Database2)request.getPage().getPageData()).getTableSources();
        TableSource2 updatedView;
        try {
            DatabaseTableBuilder resolver = new DatabaseTableBuilder();
            updatedView = resolver.resolveTable( tableSourceUpdate, existingViews, server, null );
        } catch( ModelValidationException ex ) {
            // Missing parameters are answered with ErrorKey.requiresParameters, and the validation
            // errors are stored as parameters on the sent table source.
            ErrorResponse response = new ErrorResponse( request, ex, ErrorKey.requiresParameters, server.getLocale() );
            tableSourceUpdate.setParameters( ex.getErrors() );
            return response;
        } catch( Exception e ) {
            // Any other failure is logged and returned as an error whose text is the exception
            // message prefixed with "ReportException: ".
            XmlUtil.logError( e );
            return new ErrorResponse( request, "ReportException: " + e.getMessage(), true );
        }


        // The first server table source whose compareDefinition returns 0 gets only its fields
        // replaced; when none matches, the server page is left unchanged.
        for( TableSource2 tableSource : ((Database2)server.getPage( PageType.VisualLinking ).getPageData()).getTableSources() ) {
            if( tableSource.compareDefinition( updatedView ) == 0 ) {
                tableSource.setFields( updatedView.getFields() );
                break;
            }
        }

        // The reply carries only the resolved table, not the whole join list that was sent.
        JoinList visualLinkingModel = new JoinList();
        visualLinkingModel.addTableSource( updatedView );

        Page nextPage = new Page( PageType.VisualLinking, visualLinkingModel, null );
        responseProps.put( "KEY_RESPONSE", new XMLString( "VALUE_RESPONSE_OK" ) );
        return new DefaultResponse( server.getActivePageTypes(), nextPage, server.getLeadingPageTypes(), responseProps );
    }
}
