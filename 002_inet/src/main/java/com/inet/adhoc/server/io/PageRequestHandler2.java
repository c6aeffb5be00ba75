/*
 * Answers a page request by looking up the server's page of the requested type, preparing it and
 * returning a copy in a DefaultResponse. The summaries are set up first whenever a report model
 * exists, and a failure there resets the report page and turns into an error response. The page
 * then goes through the dispatcher's initDatasource and validateDatasource, in that order. State
 * properties are then gathered into a map that writeXmlProperties may extend and that is sent with
 * the page.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.handler.ReportState;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.report.ReportException;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a page request and returns the requested page.
 */
public class PageRequestHandler2 implements RequestHandler {

    /**
     * Source of the pages, the page format, the locale, the active and leading page type lists and
     * the counter used for KEY_REVISION.
     */
    private final RenderData2 serverContext;

    private final TransferContext transferContext;

    /**
     * Runs the page-type specific datasource steps and adds the page's XML properties.
     */
    private final PageTransferDispatcher transferManager;

    public PageRequestHandler2( RenderData2 serverContext, TransferContext transferContext, PageTransferDispatcher transferManager ) {
        this.serverContext = serverContext;
        this.transferContext = transferContext;
        this.transferManager = transferManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Response handle( AdHocRequest request ) throws ResponseException {
        PageType type = request.getPage().getType();

        // properties sent back with the page
        HashMap<String, XMLValue> xmlProperties = new HashMap<>();

        // May be null. In that case no datasource steps run and a copy of the report page is
        // returned instead.
        Page page = serverContext.getPage( type );

        try {
            // Initialize data for all summaries.
            if (transferContext.findModel(PageType.Report) != null) {
                // Passes null for the summaries map. An IllegalStateException thrown here is
                // handled below.
                transferContext.setSummaries(serverContext.getPageFormat(), null);
            }
        } catch (IllegalStateException ex) {
            // the summaries could not be initialized, reset the report page
            serverContext.getPage(PageType.Report).setUserChoices(null);
            // Together with the line above, this puts the report page back to empty choices and
            // format 0 before the error is reported.
            serverContext.setPageFormat(0);

            // The exception message serves as the key for localization and, below, for an ErrorKey
            // lookup. The error code is set only when that lookup finds a key.
            ErrorResponse errorResponse = new ErrorResponse(request, Messages.getLocalizedMessage(serverContext.getLocale(), ex.getMessage()));
            ErrorKey errorKey = ErrorKey.fromKey(ex.getMessage());
            if (errorKey != null) {
                errorResponse.setErrorCode(errorKey.getErrorCode());
            }
            return errorResponse;
        }

        Page resultPage;
        if( page != null) {
            // prepare the datasources of the requested page and return a copy of it
            try {
                // Init must run before validate, because validation checks the page data that init
                // loads, such as the datasource list.
                transferManager.initDatasource( page, transferContext, request.isDesigner() );
                transferManager.validateDatasource( page, transferContext, request.isDesigner() );
            } catch( TransferException te ) {
                // Transfer failures are returned as an ordinary error response carrying the
                // message key. Report failures below are thrown, wrapped in a ResponseException,
                // and use the cause when there is one.
                return new ErrorResponse( request, te.getCause(), te.getMessageKey(), serverContext.getLocale() );
            } catch( ReportException re ) {
                throw ResponseException.wrap( new ErrorResponse( request, re.getCause() != null ? re.getCause() : re ) );
            }
            // A report page with no choices gets no state properties. Every other page gets the
            // ready flag and a freshly drawn revision number.
            if( page.getType() != PageType.Report || page.getUserChoices() != null ) {
                ReportState reportState = transferContext.getServerState().getState();
                xmlProperties.put( "KEY_READY_REPORT", new XMLBoolean( reportState.isReadyReport() ) );
                xmlProperties.put( "KEY_REVISION", new XMLInteger( Integer.toString( serverContext.nextCounter( false ) ) ) );
            }
            // The response carries a copy, not the server's own page object.
            resultPage = page.copy();
        } else {
            // return the report
            resultPage = serverContext.getPage( PageType.Report ).copy();
        }
        // Lets the page handler add its own entries to the same map before it is sent.
        transferManager.writeXmlProperties( resultPage, xmlProperties, serverContext.getLocale() );
        return new DefaultResponse( serverContext.getActivePageTypes(), //
                                    resultPage, serverContext.getLeadingPageTypes(), xmlProperties );
    }
}
