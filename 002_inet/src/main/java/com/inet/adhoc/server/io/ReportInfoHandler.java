package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ReportData;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.cache.impl.userstore.FileUserStore;
import com.inet.report.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A {@link RequestHandler} for requests with {@link AHCommand#ReportInfo}. The result contains a
 * {@link PageType#ReportInfo} page with the zipped pages of the session and the layout name.
 */
public class ReportInfoHandler implements RequestHandler {

    private final com.inet.adhoc.server.RenderData2 session;

    private final com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore;

    /**
     * Creates a new {@link RequestHandler} with {@link AHCommand#ReportInfo}.
     * 
     * @param session The current session state
     * @param cacheStore The {@link com.inet.adhoc.server.cache.AdHocCache.UserSession} to get the layout path from
     */
    public ReportInfoHandler( com.inet.adhoc.server.RenderData2 session, com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore )
    {
        this.session = session;
        this.cacheStore = cacheStore;
    }

    /**
     * Writes the pages of the {@link com.inet.adhoc.server.RenderData2} except the first one into a zip and returns
     * it together with the layout name as {@link PageType#ReportInfo} page. The layoutId is the page format of the
     * {@link com.inet.adhoc.server.RenderData2}.
     */
    @Override
    public Response handle( AdHocRequest request ) throws ResponseException
    {
        // The page format of the session holds the layout id. A value of 0 means no layout was
        // selected, and an id with no report entry means the layout was removed.
        int layoutId = session.getPageFormat();
        ReportEntry re = cacheStore.getReportType2( layoutId );
        String name;
        if( re == null ) {
            name = Messages.getMessage( layoutId == 0 ? "warning.layout.notselected" : "warning.layout.removed" );
        } else {
            // Only the last path segment is kept as the name, for example "/reports/sales.rpt"
            // gives "sales.rpt".
            name = re.getUrl().getPath();
            if( name.indexOf( '/' ) >= 0 ) {
                name = name.substring( name.lastIndexOf( '/' ) + 1 );
            }
        }
        List<Page> pages = new ArrayList<Page>();
        pages.addAll( session.getPages() );
        // The session must have at least one page, otherwise remove(0) throws.
        pages.remove( 0 ); // skip the first page

        // serialize pages into zip output
        FileUserStore fileUserStore = new FileUserStore();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream( baos );

        // If the cache knows no path for this layout, the display name is used as the path.
        String layoutPath = cacheStore.getLayoutPath( layoutId );
        if( layoutPath == null ) {
            layoutPath = name;
        }

        try {
            // All pages go into a single zip entry named "adhoc.data".
            zos.putNextEntry( new ZipEntry( "adhoc.data" ) );
            fileUserStore.writeStore( name, layoutPath, pages, zos );
            zos.close();
        } catch( Exception e ) {
            // A write failure is only logged. The response is still built from whatever bytes
            // reached the stream, which may be an empty or incomplete zip.
            if( BaseUtils.isError() ) {
                BaseUtils.error( e );
            }
        }

        // store report data
        ReportData reportData = new ReportData( baos.toByteArray(), name );
        Page page = new Page( PageType.ReportInfo );
        page.setUserChoices( reportData );
        return new DefaultResponse( null, page, null, null );
    }
}
