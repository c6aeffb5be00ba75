/*
 * Gives transfer handlers their view of one report being edited. The report's pages, properties,
 * locale and history come from the RenderData2 context, while layouts, data views, stored pages
 * and features come from the user session. Page data holds what the server offers and user choices
 * hold what the user picked: setModel and getModel work on the first, findModel on the second.
 * mergeItems rebuilds the report pages from a layout and applies stored choices through a
 * PageTransferDispatcher that receives this object as its context; loadItems and getRange both
 * feed it. replacePage and clearModel bring the pages after a changed page into line with it.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.diff.FieldCollector;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.RenderData2.HistoryEntry;
import com.inet.adhoc.server.ReportPages;
import com.inet.adhoc.server.cache.AdHocCache.CacheFeature;
import com.inet.adhoc.server.cache.AdHocCache.UserSession;
import com.inet.adhoc.server.handler.ReportModelConverter;

import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Transfer context that works on the pages of a report and on the layouts of the user session.
 */
public class PageTransferHandler implements TransferContext
{

    private final RenderData2 reportContext;

    private final UserSession layoutCache;


    /**
     * @param reportContext
     *            the report with a active page
     * @param layoutCache
     *            report data available for the user
     */
    public PageTransferHandler( RenderData2 reportContext, UserSession layoutCache )
    {
        this.reportContext = reportContext;
        this.layoutCache = layoutCache;
    }

    @Override
    public void replacePage( Page type, Page replacement )
    {
        // Both pages must exist, share a type and hold FieldCollector choices; otherwise nothing
        // is propagated.
        if( type == null || replacement == null || type.getType() != replacement.getType() )
        {
            return;
        }
        if( type.getUserChoices() == null )
        {
            return;
        }

        ModelElement typeChoices = type.getUserChoices();
        if( !( typeChoices instanceof FieldCollector ) )
        {
            return;
        }

        ModelElement replacementChoices = replacement.getUserChoices();
        if( !( replacementChoices instanceof FieldCollector ) )
        {
            // replacement does not support this model
            return;
        }

        // The replacement's collector, given the old choices, yields the elements to remove from
        // the later pages.
        List<ModelElement> columnsToRemove = ( ( FieldCollector )replacementChoices ).collectFields( typeChoices );
        // Removal runs in rounds. Each FieldRemover page after this type may report further
        // elements, and those form the next round. The loop ends when a round yields none or the
        // collector returned null. Example: if a round removes two fields and one later page
        // reports one element back, the next round removes that single element from every later
        // page.
        while( columnsToRemove != null && columnsToRemove.size() > 0 )
        {
            List<ModelElement> additionalTokens = new ArrayList<>();

            // The later pages are read again from the report context in every round.
            List<Page> postPages = pagesAfter( type.getType() );
            for( Page p : postPages )
            {
                if( p.getUserChoices() instanceof FieldRemover )
                {
                    List<ModelElement> unknownTokens = ( ( FieldRemover )p.getUserChoices() ).removeFields( columnsToRemove );
                    if( unknownTokens != null )
                    {
                        additionalTokens.addAll( unknownTokens );
                    }
                }
            }

            columnsToRemove = additionalTokens;
        }
    }

    /**
     * Returns the pages after the first page of the given type, in report order. Null entries are
     * skipped, another page of the same type is not added, and an unknown type gives an empty
     * list. Example: for pages Report, Datasource, Column, Groups and type Column, the result is
     * just Groups.
     */
    private List<Page> pagesAfter( PageType type )
    {
        List<Page> result = new ArrayList<>();

        List<Page> allPages = reportContext.getPages();
        boolean activated = false;
        for( Page p : allPages )
        {
            if( p == null )
            {
                continue;
            }

            if( p.getType() == type )
            {
                // this report page matches
                activated = true;
            }
            else if( activated )
            {
                // this report page comes after the matching page
                result.add( p );
            }
        }

        return result;
    }

    @Override
    public ReportPages getServerState()
    {
        // Returns the session layout that matches the report's current page format.
        return layoutCache.getLayout( reportContext.getPageFormat() );
    }

    /**
     * {@inheritDoc}
     *
     * @see TransferContext#setModel(PageType, ModelElement)
     */
    @Override
    public void setModel( PageType type, ModelElement model )
    {
        // A type with no page in the report is ignored here, and getModel and findModel return
        // null for it.
        Page p = reportContext.getPage( type );
        if( p != null )
        {
            p.setPageData( model );
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see TransferContext#getModel(PageType)
     */
    @Override
    public ModelElement getModel( PageType type )
    {
        Page p = reportContext.getPage( type );
        return p != null ? p.getPageData() : null;
    }

    @Override
    public ModelElement findModel( PageType type )
    {
        Page p = reportContext.getPage( type );
        return p != null ? p.getUserChoices() : null;
    }

    @Override
    public Locale getLocale()
    {
        return reportContext.getLocale();
    }

    /**
     * Applies the default values of the current layout to all pages after the given page, e.g. after changing the
     * type of the report.
     */
    @Override
    public void clearModel( PageType type )
    {
        // Pages are walked in report order. Nothing changes before the given type is reached, the
        // matching page itself is left as it is, and the Document page is never reset. Example:
        // with Report, Datasource, Column, Document and type Datasource, only Column is reset.
        boolean activated = false;
        // Without a layout for the current page format there are no default values, so nothing is
        // reset.
        ReportPages dummyLayout = layoutCache.getLayout( reportContext.getPageFormat() );
        if( dummyLayout == null )
        {
            return;
        }
        List<Page> dummyPages = dummyLayout.getVisiblePages( layoutCache.isDataViewAvailable(), reportContext.getLocale() );
        for( Page p : reportContext.getPages() )
        {
            if( !activated || p.getType() == PageType.Document )
            {
                if( p.getType() == type )
                {
                    // this report page matches
                    activated = true;
                }
            }
            else
            {
                // it's a page after of the page we have to handle
                Page dummyPage = ReportModelConverter.findPageByType( p.getType(), dummyPages );
                if( dummyPage == null )
                {
                    // the page isn't in the new layout, remove its choices
                    p.setUserChoices( null );
                }
                else
                {
                    // The choices and the offered page data both come from the layout page of the
                    // same type.
                    p.setUserChoices( dummyPage.getUserChoices() );
                    p.setPageData( dummyPage.getPageData() );
                }
            }
        }
    }

    @SuppressWarnings( "deprecation" )
    @Override
    public void moveItems( List<Page> source, List<Page> target, PageTransferDispatcher dispatcher, int action )
    {
        // Pages are keyed by type, so of two pages with the same type the later one wins.
        Map<PageType, Page> requestPages = new HashMap<>();
        Map<PageType, Page> cachedPages = new HashMap<>();
        for( Page p : target )
        {
            requestPages.put( p.getType(), p );
        }
        for( Page p : source )
        {
            cachedPages.put( p.getType(), p );
        }

        Page document = requestPages.get( PageType.Document );
        // A negative action skips the author update. Otherwise the client author from the report
        // properties is written into the document's ReportInfo.
        if( document != null && action >= 0 )
        {
            String author = ( String )reportContext.getProperties().get( "KEY_CLIENT_AUTHOR" );
            if( author != null && ( document.getUserChoices() instanceof ReportInfo ) )
            {
                ( ( ReportInfo )document.getUserChoices() ).setAuthor( author );
            }
        }

        // Nothing is moved unless both lists carry a data source or data view page.
        if( !requestPages.containsKey( PageType.Datasource ) && !requestPages.containsKey( PageType.DataView ) )
        {
            // the request has no data source page
            return;
        }
        if( !cachedPages.containsKey( PageType.Datasource ) && !cachedPages.containsKey( PageType.DataView ) )
        {
            // the cache has no data source page
            return;
        }

        // Types are handled in enum order. The Report and Document pages of the request are kept
        // as they are.
        for( PageType type : PageType.values() )
        {
            if( type == PageType.Report || type == PageType.Document )
            {
                // this is the report definition
                continue;
            }

            Page cache = cachedPages.get( type );
            if( cache == null )
            {
                continue;
            }
            Page request = requestPages.get( type );
            ModelElement model = cache.getUserChoices();
            if( request != null )
            {
                request.setAvailable( true );

                // Data source and data view pages get the cached choices before dispatch, so they
                // keep them even if the handler rejects the model.
                if( type == PageType.Datasource || type == PageType.DataView )
                {
                    request.setUserChoices( model );
                }
                try
                {
                    // The cached model is applied through the dispatcher with this object as
                    // context. Any exception falls back to storing the cached model unchanged.
                    dispatcher.applyModel( request, model, this );
                }
                catch( Exception e )
                {
                    // apply failed, keep the cached model
                    request.setUserChoices( model );
                }
            }
            else if( ( type == PageType.Datasource || type == PageType.VisualLinking )
                && requestPages.containsKey( PageType.DataView ) )
            {
                // no copy-over of datasources because we will
                // load a view from the request
                continue;
            }
            else if( type == PageType.DataView && requestPages.containsKey( PageType.Datasource ) )
            {
                // no copy-over of DataView because we will
                // load a datasource from the request
                continue;
            }
            else
            {
                // A cached page that the request lacks is appended as an unavailable copy, so its
                // choices are kept.
                Page clone = cache.copy();
                // the copied page is not available
                clone.setAvailable( false );
                target.add( clone );
                try
                {
                    if( model != null )
                    {
                        // A new empty instance of the model's class is set first and serves as the
                        // replacement for replacePage, which removes the fields it reports from
                        // the report pages after this type. The cached model is then put back on
                        // the clone. If instantiation fails, the exception is ignored and the
                        // clone keeps whatever choices copy gave it.
                        clone.setUserChoices( model.getClass().newInstance() );

                        // propagate the field changes to the following pages
                        replacePage( cache, clone );
                    }
                    clone.setUserChoices( model );
                }
                catch( Exception e )
                {
                    // the model can't be copied, ignore it
                }
            }
        }

        // Appended pages sit at the end of the list until this sort puts everything in Page's
        // natural order.
        Collections.sort( target );
    }

    @Override
    public Properties getProperties()
    {
        return reportContext.getProperties();
    }

    @Override
    public boolean isReadOnly()
    {
        // A derived report counts as read only, and mergeItems then skips data source
        // initialization.
        return reportContext.isDerived();
    }

    @Override
    public List<DataView> getAvailableDatasources()
    {
        return layoutCache.getDataViews();
    }

    @Override
    public List<Page> getPageItems( int id )
    {
        // An unknown layout id gives an empty list, not null.
        ReportPages layout = layoutCache.getLayout( id );
        if( layout != null )
        {
            return layout.getVisiblePages( layoutCache.isDataViewAvailable(), reportContext.getLocale() );
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isDbViewRequired()
    {
        return layoutCache.isDataViewAvailable();
    }

    @Override
    public int getCount( int id )
    {
        return layoutCache.getLayoutId( id );
    }

    @Override
    public List<Page> getRange( int id, int count ) throws TransferException, ReportException
    {
        // The count selects the stored pages, and the id selects the layout they are merged into.
        return mergeItems( id, layoutCache.getStoredPages2( count ) );
    }

    @Override
    public List<Page> mergeItems( int id, List<Page> items ) throws TransferException, ReportException
    {
        // Without a layout for the id, one is built from the stored pages themselves.
        ReportPages layout = layoutCache.getLayout( id );
        if( layout == null )
        {
            layout = new ReportPages( items );
        }
        // Visible pages are taken with a null locale. A null result is returned as it is, and null
        // items return the layout's pages without any merging.
        List<Page> result = layout.getVisiblePages( layoutCache.isDataViewAvailable(), null );
        if( result == null )
        {
            return null;
        }
        if( items == null )
        {
            return result;
        }
        // The new pages go into the report first, because getPage and the dispatcher calls below
        // look pages up through the report context.
        reportContext.setPages( result );
        // onClient is true here and is passed on to the data view handler.
        PageTransferDispatcher modelHandler = new PageTransferDispatcher( layoutCache, reportContext, true );
        List<DataView> availableFields = null;
        // Only an editable report gets its data view and data source pages initialized. The data
        // view page's data, a ValueObjectList, supplies the views that stored data views are
        // matched against.
        if( !isReadOnly() )
        {
            Page dataViewPage = reportContext.getPage( PageType.DataView );
            if( dataViewPage != null && dataViewPage.getPageData() == null )
            {
                modelHandler.initDatasource( dataViewPage, this, false );
                availableFields = ( ( ValueObjectList )dataViewPage.getPageData() ).getItems();
            }
            Page datasourcePage = reportContext.getPage( PageType.Datasource );
            if( datasourcePage != null && datasourcePage.getPageData() == null )
            {
                modelHandler.initDatasource( datasourcePage, this, false );
            }
        }
        for( Page page : items )
        {
            if( page.getType() != PageType.DataView )
            {
                continue;
            }
            // The scan over stored data view pages stops at the first one that has no view or
            // holds a server-side DataView.
            DataView view = ( DataView )page.getUserChoices();
            if( view == null || view instanceof com.inet.adhoc.server.model.DataView )
            {
                break;
            }
            if( availableFields != null )
            {
                // look for a data view with the same name that provides the used fields
                List<ReportField> usedFields = collectColumns( items );
                List<ReportField> viewFields = view.getFields();
                String name = view.getName();
                DataView match = findMatchingItem( viewFields, name, availableFields );
                if( match == null )
                {
                    match = findMatchingItem( new HashSet<>( usedFields ).stream().collect( Collectors.toList() ), name, availableFields );
                    if( match == null )
                    {
                        continue;
                    }
                }
                // copyFrom updates each used field in place with its counterpart in the matched
                // view.
                for( ReportField field : usedFields )
                {
                    ReportField matchingField = findMatchingNode( field, match.getFields() );
                    if( matchingField != null )
                    {
                        field.copyFrom( matchingField );
                    }
                }
                page.setUserChoices( match );
            }
        }
        for( Page dbPage : result )
        {
            if( dbPage.getType() == PageType.Report )
            {
                // The Report page records the layout id as its choice. loadItems expects such a
                // NumberValue on the first page of a history entry.
                dbPage.setUserChoices( new NumberValue( id ) );
                continue;
            }
            for( Page page : items )
            {
                if( page.getType() == dbPage.getType() )
                {
                    // validate the page before the stored choices are applied
                    modelHandler.validateDatasource( dbPage, this, false );

                    // A null choice makes the dispatcher's applyModel copy the stored model
                    // itself. The Column page gets a copy up front instead.
                    ModelElement userChoicesBackup = page.getUserChoices();
                    // only the choices of the column page are kept as a copy
                    dbPage.setUserChoices( dbPage.getType() == PageType.Column && userChoicesBackup != null ? userChoicesBackup.copyModel() : null );

                    // apply the stored choices
                    modelHandler.applyModel( dbPage, userChoicesBackup, this );
                }
            }
        }

        return result;
    }

    /**
     * Collects all fields used by the pages other than the report, data source and linking pages.
     *
     * @param pages List of pages
     * @return List of fields
     */
    private List<ReportField> collectColumns( List<Page> pages )
    {
        // Skipped types contribute nothing. For the other types, every ReportField below the
        // choices is gathered, repeats included, which is why mergeItems puts them through a
        // HashSet.
        ArrayList<ReportField> result = new ArrayList<>();
        for( Page page : pages )
        {
            switch( page.getType() )
            {
                case DataView:
                case Datasource:
                case Report:
                case VisualLinking:
                    break;
                default:
                    ModelElement userChoices = page.getUserChoices();
                    if( userChoices == null )
                    {
                        continue;
                    }
                    collectLeaves( userChoices, result );
            }
        }
        return result;
    }

    /**
     * Collects all leaves of the tree elements, to check if the all leaves are present in the new DataView
     *
     * @param element current element
     * @param target target list of columns
     */
    private void collectLeaves( ModelElement element, List<ReportField> target )
    {
        // Only children are inspected. A ReportField child is added without looking below it,
        // other children are searched recursively, and an element with null or empty children adds
        // nothing.
        List<ModelElement> children = element.getChildren();
        if( children == null || children.isEmpty() )
        {
            return;
        }

        for( ModelElement child : children )
        {
            if( child instanceof ReportField )
            {
                target.add( ( ReportField )child );
            }
            else
            {
                collectLeaves( child, target );
            }
        }
    }

    /**
     * @param fieldList list of fields of the current datasource
     * @param label of the lookup datasource
     * @param clientDataSources list of available data views
     * @return a data view that matches to the columns
     */
    private DataView findMatchingItem( List<ReportField> fieldList, String label, List<DataView> clientDataSources )
    {
        for( DataView view : clientDataSources )
        {
            // Names are compared ignoring case. The first view with that name that has a match for
            // every given field wins, and an empty field list accepts the first view with the
            // name.
            if( view.getName().equalsIgnoreCase( label ) )
            {
                boolean match = true;
                for( ReportField localField : fieldList )
                {
                    if( findMatchingNode( localField, view.getFields() ) == null )
                    {
                        match = false;
                        break;
                    }
                }

                if( match )
                {
                    // the data view contains all fields
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * @param localField field of the current datasource
     * @param clientFields list of field of the lookup datasource
     * @return a matching field or null
     */
    private ReportField findMatchingNode( ReportField localField, List<ReportField> clientFields )
    {
        String localLabel = localField.getLabel( true );
        String localKey = localField.getQualifiedName();
        for( ReportField clientField : clientFields )
        {
            // A client type of -1 matches any local type. Example: local type 4 is compared
            // against client type 4 or -1 but skipped against 7. The label with argument true is
            // compared before the qualified name, and the first client field that passes either
            // test is returned.
            int localType = localField.getValueType();
            int clientType = clientField.getValueType();
            if( localType != clientType && clientType != -1 )
            {
                // the value types differ and the client type is set
                continue;
            }
            if( localLabel.equals( clientField.getLabel( true ) ) )
            {
                // same label
                return clientField;
            }
            else if( localKey.equals( clientField.getQualifiedName() ) )
            {
                // same qualified name
                return clientField;
            }
        }

        return null;
    }

    @Override
    public List<Page> loadItems( int id ) throws TransferException, ReportException
    {
        List<HistoryEntry> history = reportContext.getHistory();
        // An out-of-range id, an empty entry, an entry that does not start with a Report page, or
        // one whose Report page has no NumberValue choice all give null.
        if( id < 0 || id >= history.size() )
        {
            // no such history entry
            return null;
        }

        List<Page> backupPages = history.get( id ).getPages();
        if( backupPages.size() == 0 )
        {
            return null;
        }
        else if( backupPages.get( 0 ).getType() != PageType.Report )
        {
            return null;
        }
        Page reportVersion = backupPages.get( 0 );

        if( !( reportVersion.getUserChoices() instanceof NumberValue ) )
        {
            // no report information available
            return null;
        }
        int reportId = ( ( NumberValue )reportVersion.getUserChoices() ).getValue().intValue();

        int pageFormat = reportContext.getPageFormat();

        try
        {
            // The page format is switched to the stored layout before merging. Only a
            // RuntimeException restores the old format, and it is then rethrown.
            reportContext.setPageFormat( reportId );
            return mergeItems( reportId, backupPages );
        }
        catch( RuntimeException e )
        {
            // restore the previous layout
            reportContext.setPageFormat( pageFormat );
            throw e;
        }
    }

    @Override
    public void setSummaries( int i, Map<String, ArrayList<ReportEntry>> value )
    {
        ReportPages dummyLayout = layoutCache.getLayout( i );
        // Negative ids pass without a check.
        if( i < 0 )
        {
            return;
        }

        // Otherwise the id must belong to some entry of the layout tree. A null or empty tree, or
        // a tree without such an entry, throws IllegalStateException carrying the layoutRemoved
        // key. Example: for id 5 the check passes as soon as any list holds an entry with id 5.
        Map<String, ArrayList<ReportEntry>> serverEntries = layoutCache.getLayoutTree();
        if( serverEntries != null && serverEntries.size() != 0 )
        {
            boolean foundReport = false;
            for( ArrayList<ReportEntry> l : serverEntries.values() )
            {
                if( l == null )
                {
                    continue;
                }
                boolean parentReport = false;
                for( ReportEntry re : l )
                {
                    if( re != null && re.getId() == i )
                    {
                        parentReport = true;
                        break;
                    }
                }
                if( parentReport )
                {
                    foundReport = true;
                    break;
                }
            }

            if( !foundReport )
            {
                throw new IllegalStateException( ErrorKey.layoutRemoved.getKey() );
            }

        }
        else
        {
            throw new IllegalStateException( ErrorKey.layoutRemoved.getKey() );
        }
    }

    @Override
    public void reset()
    {
        String name;
        int dummyId = reportContext.getPageFormat();
        if( dummyId < 0 )
        {
            // Negative page formats name built-in blank layouts: -1 gives the blankReport message
            // and every other negative value gives blankLandscape. Non-negative formats use the
            // display name of the layout's report type.
            name = dummyId == -1
                                 ? Messages.getMessage( "blankReport" )
                                 : Messages.getMessage( "blankLandscape" );
        }
        else
        {
            name = layoutCache.getReportType2( reportContext.getPageFormat() ).getDisplayName( getLocale() );
        }
        reportContext.saveSnapshot( name );
    }

    @Override
    public boolean isEmptyAllowed()
    {
        // Empty reports are allowed only when the session has the uploadCSV feature enabled.
        return layoutCache.isFeatureEnabled( CacheFeature.uploadCSV );
    }
}
