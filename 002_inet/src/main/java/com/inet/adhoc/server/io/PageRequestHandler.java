/*
 * Moves the ad hoc wizard between pages: it applies the page the client sent to the server model
 * and returns the page to show next. When the sent page is a Report page, applyStoreRef first
 * reacts to its template or save-point id, which can swap the whole server page list, and the
 * target is then recomputed. Next and Previous are turned into a concrete page by stepping over
 * unavailable pages. The sent page is checked when moving forward, stored in the transfer context
 * and applied to the model, and settings are copied to the target, which falls back to the last
 * leading page if it isn't leading. A pre-render request also builds summaries, rechecks leading
 * pages and adds a warning, and the checked exceptions and IllegalStateException are turned into
 * ErrorResponse objects.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageEnums.StorageLocation;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.page.WarningEvaluator;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.handler.ReportState;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.adhoc.server.model.DataView;
import com.inet.adhoc.server.model.TranslatedReport;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles a page request. Applies the page sent by the client, moves to the requested page and returns it together
 * with the active and the leading page types.
 */
public class PageRequestHandler implements RequestHandler {

    /**
     * Server-side data this handler reads and changes: page list, page format, locale, properties
     * and the revision counter.
     */
    private final RenderData2 server;

    /**
     * Performs the page-specific steps: opening, requirement checks, applying choices to the
     * model, copying settings and writing XML properties.
     */
    private final PageTransferDispatcher pageTransfer;

    /**
     * Shared transfer state: read-only flag, stored pages and save points, and the model found for
     * each page type.
     */
    private final TransferContext transferContext;

    public PageRequestHandler( RenderData2 renderData2, PageTransferDispatcher transfer, TransferContext transferContext ) {
        this.server = renderData2;
        this.pageTransfer = transfer;
        this.transferContext = transferContext;
    }

    @Override
    public Response handle( AdHocRequest request ) {
        try {
            Map<String, XMLValue> requestProperties = request.getProperties();
            Page newRequestPage = request.getPage();
            PageType currPageType = newRequestPage.getType();
            XMLString pageReqTypeXML = (XMLString)requestProperties.get( "KEY_REQUEST_PAGE_TYPE" );
            // Only the presence of KEY_PRE_RENDER matters; its value is never read.
            boolean preRender = requestProperties.containsKey( "KEY_PRE_RENDER" );
            HashMap<String, XMLValue> responseProperties = new HashMap<>();

            if( pageReqTypeXML == null ) {
                return new ErrorResponse( request, server.getLocale(), "error.response.nullPageRequested", (Object[])null );
            }
            PageType reqPageType = PageType.valueOf( pageReqTypeXML.getValue() );

            // get store reference
            boolean requireRefresh = false;
            // applyStoreRef returns true only when a Report page's id brought in a new page set.
            // Then a revision bump is needed unless the context is read-only, and the target is
            // recomputed against the new page list.
            if( applyStoreRef( newRequestPage, responseProperties, request.isDesigner() ) ) {
                // special logic for read only
                requireRefresh = !transferContext.isReadOnly();
                // re-calculate the requested page
                reqPageType = resolveNextPage( newRequestPage, currPageType, reqPageType );
            }
            // Both indices are positions in server.getPages(), or -1 if the type isn't listed.
            // Comparing them later decides whether this move goes forward.
            int indexPrevPage = indexOfPage( currPageType );
            int indexNextPage = indexPrevPage;
            // Steps forward past pages whose isAvailable() is false but stops at the last page
            // even if it is unavailable. Example with 5 pages and current index 1: if page 2 is
            // unavailable the loop visits 2, then 3, and returns page 3's type; from index 4 the
            // index is clamped to 4, so the current page comes back.
            if( reqPageType == PageType.Next ) {
                Page prevCtrl = null;
                int pageCount = server.getPages().size();
                int pageCountMinusOne = pageCount - 1;
                do {
                    indexNextPage++;
                    indexNextPage = Math.min( indexNextPage, pageCountMinusOne );
                    prevCtrl = server.getPages().get( indexNextPage );
                } while( indexNextPage < pageCountMinusOne && !prevCtrl.isAvailable() );
                reqPageType = prevCtrl.getType();
            } else if( reqPageType == PageType.Previous ) {
                Page nextCtrl = null;
                do {
                    indexNextPage--;
                    nextCtrl = server.getPages().get( indexNextPage );
                } while( indexNextPage > 0 && !nextCtrl.isAvailable() );
                reqPageType = nextCtrl.getType();
            } else {
                // calculate new page index if a explicit dialog is requested
                indexNextPage = indexOfPage( reqPageType );
            }
            // currPage is the server's stored version of the page being left, and newRequestPage
            // is the client's edited copy of it; currPage may be null, which hasChanges allows
            // for.
            Page currPage = server.getPage( currPageType );
            Page nextPage = server.getPage( reqPageType );

            pageTransfer.onPageOpen( newRequestPage, transferContext );
            // check if the client has changed the new request page only when not read only
            if( !transferContext.isReadOnly() ) {
                // The or-assignment keeps a refresh already required by a new store reference.
                requireRefresh |= hasChanges( newRequestPage, currPage );
            }
            // validation when moving forward
            if( indexPrevPage < indexNextPage ) {
                pageTransfer.checkRequirements( newRequestPage, server.getLocale(), transferContext );
            }
            transferContext.replacePage( currPage, newRequestPage );
            // apply current page to model side
            try {
                pageTransfer.applyModel( currPage, newRequestPage.getUserChoices(), transferContext );
            } catch( TransferException ex ) {
                // A password-required error on the way to the Report page is tolerated by applying
                // the model with null choices. Any other transfer error ends the request with a
                // localized error.
                if( reqPageType == PageType.Report && ex.getMessageKey() == ErrorKey.errorPasswordRequired ) {
                    // apply no update
                    pageTransfer.applyModel( currPage, null, transferContext );
                } else {
                    return new ErrorResponse( request, ex, ex.getMessageKey(), transferContext.getLocale(), ex.getMessageArgs() );
                }
            }

            // Both steps run on the requested page, and they are repeated below if that page is
            // replaced by the fallback.
            pageTransfer.copyPageSettings( currPage, nextPage, server.getLocale() );
            pageTransfer.validateDatasource( nextPage, transferContext, request.isDesigner() );
            List<PageType> pageTypes = server.getLeadingPageTypes();
            // Summaries are built for the current page format. If that format is rejected, the
            // format is reset to 0 and the Report selection dropped before rethrowing, so the
            // outer catch returns an error while the server no longer holds the rejected format.
            if( preRender ) {
                try {
                    transferContext.setSummaries( server.getPageFormat(), null );
                } catch( IllegalStateException ex ) {
                    // remove invalid format selection
                    server.setPageFormat( 0 );
                    server.getPage( PageType.Report ).setUserChoices( null );
                    throw ex;
                }
                // Every leading page that already has a model in the context must pass its
                // requirements; a failure propagates as TransferException and becomes an error
                // response.
                for( int i = 0, n = pageTypes.size(); i < n; i++ ) {
                    PageType type = pageTypes.get( i );
                    if( transferContext.findModel( type ) != null ) {
                        pageTransfer.checkRequirements( server.getPage( type ), server.getLocale(), transferContext );
                    }
                }
            }
            // Called with true only when the sent page changed or new pages were loaded; the call
            // with false below supplies the KEY_REVISION value.
            if( requireRefresh ) {
                // change the report revision number
                server.nextCounter( true );
            }

            responseProperties.put( "KEY_RESPONSE", new XMLString( "VALUE_RESPONSE_OK" ) );
            List<PageType> activePageTypes = server.getActivePageTypes();

            // the requested page is not one of the leading pages
            if( !pageTypes.contains( reqPageType ) ) {
                // fall back to the last leading page
                reqPageType = pageTypes.get( pageTypes.size() - 1 );
                // Settings are copied again for the fallback page, and here the datasource check
                // always gets false instead of the request's designer flag.
                nextPage = server.getPage( reqPageType );
                pageTransfer.copyPageSettings( currPage, nextPage, server.getLocale() );
                pageTransfer.validateDatasource( nextPage, transferContext, false );
            }
            server.getProperties().remove( "warning.join" );
            // writeXmlProperties and the response work on nextPage.copy() rather than on the
            // server's page object.
            nextPage = nextPage.copy();
            pageTransfer.writeXmlProperties( nextPage, responseProperties, server.getLocale() );
            // Report state and revision are sent for every page except a Report page without a
            // selection.
            if( nextPage.getType() != PageType.Report || nextPage.getUserChoices() != null ) {
                ReportState reportState = transferContext.getServerState().getState();
                responseProperties.put( "KEY_READY_REPORT", new XMLBoolean( reportState.isReadyReport() ) );
                responseProperties.put( "KEY_REVISION", new XMLInteger( Integer.toString( server.nextCounter( false ) ) ) );
            }

            // Warnings are computed only for pre-render, after which the transfer context is
            // reset.
            if( preRender ) {
                addWarnings( responseProperties, activePageTypes );
                transferContext.reset();
            }
            return new DefaultResponse( activePageTypes, nextPage, pageTypes, responseProperties );
        } catch( IllegalStateException e ) {
            // The exception message is expected to be an error key, as thrown by resolveNextPage
            // and applyStoreRef. It is localized for the reply and, when ErrorKey.fromKey
            // recognizes it, its numeric error code is attached.
            ErrorResponse response = new ErrorResponse( request, Messages.getLocalizedMessage( server.getLocale(), e.getMessage() ) );
            // create new error key based on given message
            ErrorKey code = ErrorKey.fromKey( e.getMessage() );
            if( code != null ) {
                response.setErrorCode( code.getErrorCode() );
            }
            return response;
        } catch( TransferException ex ) {
            BaseUtils.debug( ex );
            BaseUtils.debug( request );
            // The cause, when present, is reported instead of the wrapping TransferException,
            // together with its message key and arguments.
            return new ErrorResponse( request, ex.getCause() != null ? ex.getCause() : ex, ex.getMessageKey(), server.getLocale(), ex.getMessageArgs() );
        } catch( ReportException ex ) {
            BaseUtils.debug( ex );
            BaseUtils.debug( request );
            return new ErrorResponse( request, ex );
        }
    }

    /**
     * With both choices present they are compared by equals. With no stored choices, a sent list
     * counts as a change only when it has items and a filter only when it has groups. Any other
     * combination, including null sent choices, is no change.
     */
    private boolean hasChanges( Page newRequestPage, Page currPage ) {
        boolean requireRefresh;
        ModelElement updatedPageData = newRequestPage.getUserChoices();
        ModelElement pageData = currPage != null ? currPage.getUserChoices() : null;
        if( pageData != null && updatedPageData != null && !updatedPageData.equals( pageData ) ) {
            requireRefresh = true;
        } else if( pageData == null && updatedPageData instanceof ValueObjectList ) {
            ValueObjectList list = (ValueObjectList)updatedPageData;
            requireRefresh = list.getItems() != null && list.getItems().size() > 0;
        } else if( pageData == null && updatedPageData instanceof FilterSet ) {
            // no requires refresh for empty filter
            FilterSet filter = (FilterSet)updatedPageData;
            requireRefresh = filter.getGroups() != null && filter.getGroups().getSize() > 0;
        } else {
            requireRefresh = false;
        }
        return requireRefresh;
    }

    /**
     * Checks the requirements of all pages before the last non-empty page and adds the warning for the given pages.
     *
     * @param paramData the response properties that receive the warning
     * @param pages the page types to check
     * @throws TransferException if a check fails
     */
    @SuppressWarnings( "unchecked" )
    public void addWarnings( HashMap<String, XMLValue> paramData, List<PageType> pages ) throws TransferException {
        // Collects the server pages for the given types in order, skipping types that have no
        // page.
        ArrayList<Page> pageList = new ArrayList<Page>();

        for( PageType type : pages ) {
            Page p = server.getPage( type );
            if( p != null ) {
                pageList.add( p );
            }
        }
        // Walks backward. Document pages are skipped, trailing pages with null or empty choices
        // are skipped, and the first non-empty page clears last without being checked; every
        // earlier page is checked. Example with A, B, C, D where D is empty: D is skipped, C
        // clears last, then B and A are checked.
        boolean last = true;
        for( int i = pageList.size() - 1; i >= 0; i-- ) {
            Page p = pageList.get( i );
            if( p.getType() == PageType.Document ) {
                continue;

            }
            if( last ) {
                if( p.getUserChoices() == null ) {
                    last = true;
                    continue;
                }
                if( p.getUserChoices().isEmpty2() ) {
                    last = true;
                    continue;
                }
                last = false;
            } else {
                pageTransfer.checkRequirements( p, transferContext.getLocale(), transferContext );
            }
        }

        // The warning is evaluated over all collected pages, including Document and unchecked
        // ones, and sent by its enum name.
        WarningEvaluator.Warning warning = WarningEvaluator.findWarning( pageList );
        if( warning != null ) {
            paramData.put( "KEY_WARNING", new XMLString( warning.name() ) );
        }
    }

    /**
     * Called only after applyStoreRef returned true, which happens only for a Report page, so the
     * check enforces that order.
     */
    private PageType resolveNextPage( Page currentPage, PageType currPage, PageType reqPage ) {
        if( currPage != PageType.Report ) {
            throw new IllegalStateException( ErrorKey.pageNotReportPage.getKey() );
        }

        // keep the selection in the report file
        server.getPage( currPage ).setUserChoices( currentPage.getUserChoices() );
        // Next stays as is, and a target that isn't leading becomes Next. Any target other than
        // Report, including that new Next, is redirected to DataView when DataView is leading but
        // its context model is not a DataView.
        if( reqPage != PageType.Next ) {
            List<PageType> leadingTypes = server.getLeadingPageTypes();
            if( !leadingTypes.contains( reqPage ) ) {
                reqPage = PageType.Next;
            }
            if( reqPage != PageType.Report ) {
                // use the DataView page for empty data views.
                if( leadingTypes.contains( PageType.DataView ) ) {
                    Object modelElement = transferContext.findModel( PageType.DataView );
                    if( !(modelElement instanceof DataView) ) {
                        reqPage = PageType.DataView;
                    }
                }
            }
        }
        return reqPage;
    }

    /**
     * Linear search by type: returns the index of the first match, or -1 when the type is absent.
     */
    private int indexOfPage( PageType pageType ) {
        @SuppressWarnings( "unchecked" )
        List<Page> pages = server.getPages();
        for( int i = 0; i < pages.size(); i++ ) {
            PageType type = pages.get( i ).getType();
            if( type == pageType ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * check if a template page selection was exist in the old page list and restore the old page from the user
     * selection
     *
     * @param requestPage the page which is requested by user
     * @param resProps response properties where the KEY_STORE_REF_ID and KEY_STORE_SAVE_ID will set
     * @param addMissingVisuals passed to the data source initialization of the loaded pages
     * @return true if a new save point is active
     * @throws TransferException if loading the pages fails
     * @throws ReportException if loading the pages fails
     */
    private boolean applyStoreRef( Page requestPage, HashMap<String, XMLValue> resProps, boolean addMissingVisuals ) throws TransferException, ReportException {
        // Only Report pages carry a store reference, and their user choices hold it as a
        // NumberValue.
        if( requestPage.getType() != PageType.Report ) {
            return false;
        }
        NumberValue refID = (NumberValue)requestPage.getUserChoices();
        final PageType type = requestPage.getType();
        if( refID != null ) {
            @SuppressWarnings( "unchecked" )
            List<Page> lastRenderedPages = new ArrayList<>( server.getPages() );
            // all pages are loaded from the template file.
            if( lastRenderedPages.isEmpty() ) {
                // load from file
                loadTemplatePages( lastRenderedPages, refID, addMissingVisuals );
                server.setPages( lastRenderedPages );
            }

            // The id also encodes where the pages come from: StorageLocation.fromOffset picks the
            // location from it, and for HISTORY the location offset is subtracted to get the item
            // index.
            int id = refID.getValue().intValue();
            int countID = transferContext.getCount( id );
            // countID from the context is sent as the reference id and the raw id as the save id.
            resProps.put( "KEY_STORE_REF_ID", new XMLInteger( countID ) );
            resProps.put( "KEY_STORE_SAVE_ID", new XMLInteger( id ) );
            StorageLocation loc = StorageLocation.fromOffset( id );
            switch( loc ) {
                case HISTORY:
                    List<Page> backups = transferContext.loadItems( id - StorageLocation.HISTORY.getOffset() );
                    // The page format is taken from the first backup page's NumberValue choice. If
                    // nothing is stored for that index, the switch is left and the method returns
                    // false.
                    if( backups != null ) {
                        // update internal data
                        server.setPageFormat( ((NumberValue)backups.get( 0 ).getUserChoices()).getValue().intValue() );
                        server.setPages( backups );
                        return true;
                    }
                    break;
                case STORED:
                    // The page format becomes countID and the pages are the context's range from
                    // countID to id.
                    server.setPageFormat( countID );
                    List<Page> pages = transferContext.getRange( countID, id );
                    server.setPages( pages );
                    // set back to store command
                    requestPage.setUserChoices( new NumberValue( countID ) );

                    return true;
                default:
                    // Any other location is treated as a template id, and reselecting the template
                    // already held by the server's Report page returns false.
                    boolean isSameTemplate = refID.equals( server.getPage( type ).getUserChoices() );
                    if( !isSameTemplate ) {
                        // load new pages, update old pages
                        server.setPageFormat( id );
                        List<Page> lastPages = new ArrayList<>();
                        lastPages.addAll( lastRenderedPages );
                        lastRenderedPages.clear();
                        // The old pages are saved in lastPages first, so that moveItems can carry
                        // their items over to the freshly loaded template pages.
                        loadTemplatePages( lastRenderedPages, refID, addMissingVisuals );
                        // remove comments and subtitles from old report
                        clearDocumentData( lastRenderedPages );

                        server.setPages( lastRenderedPages );
                        transferContext.moveItems( lastPages, lastRenderedPages, pageTransfer, id );
                        return true;
                    }
                    return false;
            }
        } else {
            // no layout is selected
            throw new IllegalStateException( ErrorKey.requiresTemplate.getKey() );
        }
        return false;
    }

    private void clearDocumentData( List<Page> lastRenderedPages ) {
        // Only Document pages are touched: a TranslatedReport loses its subtitle translation and a
        // ReportInfo its comment, while other data types stay as they are.
        for( Page p : lastRenderedPages ) {
            if( p.getType() == PageType.Document ) {
                ModelElement data = p.getUserChoices();
                if( data instanceof TranslatedReport ) {
                    TranslatedReport report = (TranslatedReport)data;
                    report.setSubtitleTranslation( null, null );
                } else if( data instanceof ReportInfo ) {
                    ReportInfo report = (ReportInfo)data;
                    report.setComment( null );
                }
            }
        }
    }

    /**
     * Appends the template pages for the id to the given list, then initializes the datasource of
     * every page in the list, including any that were there before the call.
     */
    @SuppressWarnings( "unchecked" )
    private void loadTemplatePages( List<Page> pages, NumberValue refID, boolean addMissingVisuals ) throws TransferException, ReportException {
        int id = refID.getValue().intValue();
        pages.addAll( transferContext.getPageItems( id ) );
        // initialize the data source of each page
        for( Page p : pages ) {
            pageTransfer.initDatasource( p, transferContext, addMissingVisuals );
        }
    }

}
