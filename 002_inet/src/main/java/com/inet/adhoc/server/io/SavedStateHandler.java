/*
 * Restores a saved ad hoc report from the zip bytes in the request's ReportData page. The first
 * zip entry must be adhoc.data, an XML document whose root's first two children hold the layout
 * path and chart path, and whose third child lists the saved pages. The layout is looked up in the
 * session cache by chart path and then by layout path. Its id becomes the page format and the
 * choice of a Report page inserted first, the transfer context merges these pages, and the reply
 * returns the server's Report page.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportData;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.cache.AdHocCache.UserSession;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.report.ReportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.SuppressFBWarnings;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the report state saved in the zip data of the request.
 */
public class SavedStateHandler implements RequestHandler {

    private final RenderData2 server;

    /**
     * Session cache used to look up the saved layout by its path.
     */
    private final UserSession layoutCache;

    private final TransferContext transferContext;

    public SavedStateHandler( RenderData2 server, UserSession layoutCache, TransferContext transferContext ) {
        this.server = server;
        this.layoutCache = layoutCache;
        this.transferContext = transferContext;
    }

    @Override
    @SuppressFBWarnings( value = "XXE_DOCUMENT", justification = "DTD is disabled to prevent XXE" )
    public Response handle( AdHocRequest request ) throws ResponseException {
        byte[] zipData = ((ReportData)request.getPage().getPageData()).getZipData();
        ZipInputStream inStream = new ZipInputStream( new ByteArrayInputStream( zipData ) );
        String layout_path = null;
        String chartPath = null;
        ReportEntry layout = null;
        Map<PageType, Page> pageMap = new HashMap<>();

        List<Page> pages = new ArrayList<>();

        try {
            // Only the first zip entry is examined, and if it is absent or named differently the
            // request fails with error.notASavedState.
            ZipEntry entry = inStream.getNextEntry();
            if( entry != null && entry.getName().equals( "adhoc.data" ) ) {
                DocumentBuilder builder = XmlUtil.getDocumentBuilderFactory().newDocumentBuilder();
                ByteArrayOutputStream baout = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int read;
                // read returns -1 at the end of the current entry, which ends the loop with the
                // entry's bytes in baout.
                while( (read = inStream.read( buf )) >= 0 ) {
                    baout.write( buf, 0, read );
                }
                ByteArrayInputStream is = new ByteArrayInputStream( baout.toByteArray() );

                Document document = builder.parse( is );
                inStream.close();
                Element offlineData = document.getDocumentElement();
                NodeList reportRoot = offlineData.getChildNodes();
                // Children are addressed by position: item 0 is the layout path, item 1 the chart
                // path and item 2 the page list, where each page element's first child holds the
                // page XML.
                layout_path = reportRoot.item( 0 ).getTextContent();
                chartPath = reportRoot.item( 1 ).getTextContent();
                NodeList data = offlineData.getChildNodes().item( 2 ).getChildNodes();
                for( int i = 0; i < data.getLength(); i++ ) {
                    Page page = new Page();
                    page.fromXml( (Element)data.item( i ).getFirstChild() );
                    pageMap.put( page.getType(), page );
                    pages.add( page );
                }
            } else {
                throw ResponseException.wrap( new ErrorResponse( request, Messages.getLocalizedMessage( server.getLocale(), "error.notASavedState" ) ) );
            }
        } catch( ResponseException ex ) {
            // A ResponseException is rethrown unchanged, so the not-a-saved-state error is not
            // wrapped twice; any other failure here, such as zip, parse or cast errors, is wrapped
            // into an error response.
            throw ex;
        } catch( Exception ex ) {
            throw ResponseException.wrap( new ErrorResponse( request, ex ) );
        }
        // the chart path "debug" is not looked up
        if( !"debug".equals( chartPath ) ) {
            // find the chart layout first
            layout = (ReportEntry)layoutCache.findLayoutByPath( chartPath );
        }
        if( layout == null ) {
            // find layout without charts
            layout = (ReportEntry)layoutCache.findLayoutByPath( layout_path );
        }
        if( layout == null ) {
            // no layout reference exists in the server. This layout was removed in the past.
            throw ResponseException.wrap( new ErrorResponse( request,
                    new TransferException( null, server.getLocale(), ErrorKey.layoutRemoved, layout_path ) ) );
        }

        // The layout id serves both as the page format and as the Report page's NumberValue
        // choice, the form applyStoreRef in the page handler reads.
        server.setPageFormat( layout.getId() );
        pages.add( 0, new Page( PageType.Report, new NumberValue( Integer.valueOf( layout.getId() ) ), null ) );
        try {
            // Both checked exception types are wrapped, so callers see only ResponseException.
            transferContext.mergeItems( layout.getId(), pages );
        } catch( TransferException ex ) {
            throw ResponseException.wrap( new ErrorResponse( request, ex ) );
        } catch( ReportException ex ) {
            throw ResponseException.wrap( new ErrorResponse( request, ex ) );
        }

        // An empty property map is sent, with no KEY_RESPONSE entry.
        return new DefaultResponse( server.getActivePageTypes(), server.getPage( PageType.Report ), server.getLeadingPageTypes(),
                new HashMap<String, XMLValue>() );
    }
}
