/*
 * Routes each transfer call for a page to a handler chosen by the page's type, so callers work
 * with one TransferHandler2 for every page. Lookup goes first to per-instance handlers built from
 * the user session and the report context, then to a static table shared by all instances. A type
 * with no handler, including the types mapped to null, takes a fallback path: applyModel stores
 * the model as the page's user choices, and every other call does nothing once the null-page check
 * has run.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.cache.AdHocCache.UserSession;
import com.inet.report.ReportException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This Dispatcher takes models from the UI, decides by type how to handle them and write them to the report/cache data.
 */
public class PageTransferDispatcher implements TransferHandler2
{

    /**
     * Shared by every dispatcher and built once, so these handlers get no session or report
     * context. Filter, Chart, Crosstab and MailingLabel map to null, so getHandler returns null
     * for them and they take the fallback path.
     */
    private static final Map<PageType, TransferHandler2> pageHandlers = new HashMap<PageType, TransferHandler2>()
    {
        {
            put( PageType.Datasource, new DatasourceTransferHandler() );
            put( PageType.Column, new ColumnTransferHandler() );
            put( PageType.Filter, null );
            put( PageType.Groups, new SummaryTransferHandler() );
            put( PageType.Summary, new SummaryColumnsTransfer() );
            put( PageType.Chart, null );
            put( PageType.Crosstab, null );
            put( PageType.MailingLabel, null );
            put( PageType.Document, new ReportTitleTransferHandler() );
        }
    };

    /**
     * Handlers that need this dispatcher's session or report. The constructor fills this map, and
     * it is checked before the static table, so a type here overrides any static entry.
     */
    private Map<PageType, TransferHandler2> customHandlers = new HashMap<>();

    /**
     * simple model-based page handler, initialized with context and layout
     *
     * @param layoutCache report layouts of the user session
     * @param reportContext server report pages
     */
    public PageTransferDispatcher( UserSession layoutCache, RenderData2 reportContext )
    {
        // Passes false as the onClient flag, which only the data view handler receives.
        this( layoutCache, reportContext, false );
    }

    /**
     * Model-based page handler
     *
     * @param layoutCache report layouts of the user session
     * @param reportContext server report pages
     * @param onClient flag passed to the data view handler
     */
    public PageTransferDispatcher( UserSession layoutCache, RenderData2 reportContext, boolean onClient )
    {
        customHandlers.put( PageType.Report, new LastUpdateTransfer( layoutCache ) );
        customHandlers.put( PageType.VisualLinking, new DataViewLoader( reportContext ) );
        customHandlers.put( PageType.DataView, new ModelTransferHandler( reportContext, onClient ) );
    }

    /**
     * @param pageType requested page
     * @return handler for this page or null
     */
    public TransferHandler2 getHandler( PageType pageType )
    {
        // A type found in neither map yields null, which every method below treats as the fallback
        // case.
        return customHandlers.containsKey( pageType )
                                                      ? customHandlers.get( pageType )
                                                      : pageHandlers.get( pageType );
    }

    /**
     * Sets the model on the page if the handler of the page accepts it.
     *
     * @return true if apply was done
     */
    @Override
    public boolean applyModel( Page page, ModelElement model, TransferContext context ) throws TransferException,
                                                                                               ReportException
    {
        if( page == null )
        {
            throw new TransferException( context.getLocale(), ErrorKey.nullPageRequested );
        }

        TransferHandler2 transferer = getHandler( page.getType() );

        // When the page has no choices yet, both the handler and the page get the result of
        // copyModel rather than the caller's instance. A page that already has choices gets the
        // model as it was passed.
        if( page.getUserChoices() == null && model != null )
        {
            model = model.copyModel();
        }

        if( transferer == null )
        {
            // Default handler that just stores the page
            page.setUserChoices( model );
            return true;
        }

        // The model becomes the page's choices only after the handler accepts it. On false, the
        // previous choices stay as they were.
        if( transferer.applyModel( page, model, context ) )
        {
            page.setUserChoices( model );
            return true;
        }
        // the handler rejected the model
        return false;
    }

    @Override
    public void checkRequirements( Page page, Locale locale, TransferContext context ) throws TransferException
    {
        // A null page raises nullPageRequested here and in copyPageSettings, and pageInactive in
        // validateDatasource and initDatasource. In onPageOpen and writeXmlProperties it just
        // returns.
        if( page == null )
        {
            throw new TransferException( locale, ErrorKey.nullPageRequested );
        }
        TransferHandler2 handler = getHandler( page.getType() );
        if( handler == null )
        {
            return;
        }
        handler.checkRequirements( page, locale, context );
    }

    @Override
    public void copyPageSettings( Page from, Page to, Locale locale ) throws TransferException
    {
        if( from == null )
        {
            throw new TransferException( locale, ErrorKey.nullPageRequested );
        }
        // The handler is picked by the source page's type, and the target page is passed on
        // without a check.
        TransferHandler2 handler = getHandler( from.getType() );
        if( handler == null )
        {
            return;
        }
        handler.copyPageSettings( from, to, locale );
    }

    @Override
    public void onPageOpen( Page page, TransferContext context )
    {
        if( page == null )
        {
            return;
        }
        TransferHandler2 handler = getHandler( page.getType() );
        if( handler == null )
        {
            return;
        }
        handler.onPageOpen( page, context );
    }

    @Override
    public void validateDatasource( Page page, TransferContext context, boolean isWizard ) throws TransferException,
                                                                                                  ReportException
    {
        if( page == null )
        {
            throw new TransferException( context.getLocale(), ErrorKey.pageInactive );
        }
        TransferHandler2 handler = getHandler( page.getType() );
        if( handler == null )
        {
            return;
        }
        handler.validateDatasource( page, context, isWizard );
    }

    @Override
    public void writeXmlProperties( Page page, Map<String, XMLValue> target, Locale locale )
    {
        if( page == null )
        {
            return;
        }
        TransferHandler2 handler = getHandler( page.getType() );
        if( handler == null )
        {
            return;
        }
        // For the Report type this is LastUpdateTransfer, which may fill the page data with the
        // layout tree and always writes the current last update time into the target map.
        handler.writeXmlProperties( page, target, locale );
    }

    @Override
    public void initDatasource( Page page, TransferContext context, boolean isWizard ) throws TransferException,
                                                                                              ReportException
    {
        if( page == null )
        {
            throw new TransferException( context.getLocale(), ErrorKey.pageInactive );
        }
        TransferHandler2 handler = getHandler( page.getType() );
        if( handler == null )
        {
            return;
        }
        handler.initDatasource( page, context, isWizard );
    }

}
