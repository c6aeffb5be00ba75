package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ReportPages;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.TemporaryFieldCleaner;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.upload.UploadPayload;
import com.inet.adhoc.server.handler.DataViewHandler;
import com.inet.adhoc.server.handler.DatasourceHandler;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.adhoc.server.handler.LabelFormatHandler;
import com.inet.adhoc.server.handler.ReportState;
import com.inet.adhoc.server.handler.RenderContext;
import com.inet.adhoc.server.handler.TableSourceHandler;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.PropertiesChecker;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.cache.EngineFactoryImpl;
import com.inet.report.i18n.ReportErrorCode;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;

/**
 * Specialisation of {@link EngineFactoryImpl} that builds an engine based on the current state of pages.
 */
public class LocalEngineFactory extends EngineFactoryImpl implements RequestProcessor, EngineProvider, PropertiesChecker {

    /**
     * applyRequestHandlers applies the page handlers in exactly this order. A page type missing
     * from this list is never applied to the engine.
     */
    private static final PageType[] pageTypes =
        new PageType[]{PageType.Report, PageType.MailingLabel, PageType.Datasource, PageType.VisualLinking,
            PageType.DataView, PageType.Document, PageType.Column, PageType.Filter, PageType.Groups, PageType.Summary,
            PageType.Chart, PageType.Crosstab};

    private final HandlerFactory handlerFactory;

    private RenderData2 context;

    private AdHocCache.UserSession cacheStore;

    private PropertiesChecker propertiesChecker;

    private long timeout = 120000L;

    private long lastAccessTime = 0L;

    private boolean initialized = false;

    private boolean closed = false;

    /**
     * @param handlerFactory
     *            the factory to create the handlers of client requests
     * @param cacheStore
     *            the sessionCache with the resources for the engine state
     * @param locale
     *            The locale for the output of the generated Engine. If null the locale from the {@link RenderData2} is
     *            taken
     * @param context
     *            The context with the user selected parameters for the report creation
     */
    public LocalEngineFactory( HandlerFactory handlerFactory, AdHocCache.UserSession cacheStore, Locale locale, RenderData2 context ) {
        this.handlerFactory = handlerFactory;
        this.cacheStore = cacheStore;
        this.context = context;
        // A null locale keeps whatever locale the context already holds.
        if( locale != null ) {
            context.setLocale( locale );
        }
        // By default this instance is its own checker. createEngine passes it to the final
        // RDC.setEngineParams call.
        propertiesChecker = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Response process( AdHocRequest some, boolean checkOnly ) throws ResponseException {
        // Get Command out of request
        ServerCommand command = some.getCommand();
        // get handler
        Response response = handlerFactory.createHandler( context, command, this, isAvailable() ).handle( some );
        // A response that is not ok is turned into an exception, so callers only ever receive ok
        // responses.
        if( !response.isOk() ) {
            throw ResponseException.wrap( response );
        }
        return response;
    }

    /*=============================================== create Engine ================================================*/

    /**
     * {@inheritDoc}
     */
    public void checkProperties( Properties props, Object req ) throws ReportException {
        // Maps the layout id chosen on the Report page to that layout's URL under the key
        // "report". Without a Report page, its user choices or a session cache, props stay
        // unchanged.
        Page report = context.getPage( PageType.Report );
        if( report != null ) {
            ModelElement temp = report.getUserChoices();
            // set layout to load
            if( temp != null && cacheStore != null ) {
                // The Report page's user choices must be a NumberValue, or this cast throws
                // ClassCastException.
                int layoutId =
                    ( ( NumberValue ) temp ).getValue().intValue(); // the id that was transmitted from client for the layout
                ReportEntry node = cacheStore.getReportType2( layoutId );
                props.put( "report", node.getUrl().toString() );
            }
        }
    }

    /**
     * Makes no checks against an already loaded engine and leaves props as given.
     */
    public void checkProperties( Engine engine, Properties props, Object obj ) throws ReportException {
    }

    /**
     * Set a new propertiesChecker
     *
     * @param propertiesChecker
     *            the checker to use, can be null
     */
    public void setPropertiesChecker( PropertiesChecker propertiesChecker ) {
        // Null is accepted. The final RDC.setEngineParams call in createEngine then gets no
        // checker.
        if( propertiesChecker != null ) {
            this.propertiesChecker = propertiesChecker;
        } else {
            this.propertiesChecker = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = { "URLCONNECTION_SSRF_FD", "PATH_TRAVERSAL_IN" }, justification = "caller must check" )
    public Engine createEngine( Properties props ) throws ReportException {
        Engine engine = null;
        // A negative value means no layout: Integer.MIN_VALUE marks a removed layout and -2
        // selects landscape. Zero or more is a layout id in the session cache.
        int pageFormat = this.context.getPageFormat();
        // the subreport parameter is removed here and added again before the final engine parameters are set
        String subreport = props.getProperty( "subreport" );
        if( subreport != null ) {
            // Removed so that the first RDC.setEngineParams call and ReportLoader do not see it.
            // It is restored just before the final call.
            props.remove( "subreport" );
        }

        Long printTime = null;
        // printtime is read as milliseconds for new Date(long). A non-numeric value is ignored,
        // and the warning is only logged in debug mode.
        if( props.containsKey( "printtime" ) ) {
            String printTimeString = props.getProperty( "printtime" );
            try {
                printTime = Long.parseLong( printTimeString );
            } catch( Exception ex ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.warning( "Invalid printTime for ad hoc report: " + printTimeString );
                }
            }
        }
        // if no report layout set - then create an "empty" engine
        if( pageFormat < 0 ) {
            // Integer.MIN_VALUE tells a removed layout apart from "no layout". Any other negative
            // value builds an empty engine.
            if( pageFormat == Integer.MIN_VALUE ) {
                // If there was a layout but was removed in the meantime
                throw new IllegalStateException( Messages.getLocalizedMessage( this.context.getLocale(), ErrorKey.layoutRemoved.getKey() ) );
            }
            engine = RDC.createEmptyEngine( props.getProperty( "export_fmt" ) );

            engine.setLocale( context.getLocale() );

            // -2 sets landscape orientation
            if( pageFormat == -2 ) {
                int paperFormat = engine.getReportProperties().getPaperFormat();
                // Keeps the engine's current paper format, so only the orientation changes.
                engine.getReportProperties().setPaperOrient( 2, paperFormat );
            }

            // set properties to engine
            RDC.setEngineParams( engine, props, null, null );
        } else {
            // Without a session cache every layout id is reported as removed.
            ReportEntry reportEntry = cacheStore != null ? cacheStore.getReportType2( pageFormat ) : null;
            if( reportEntry == null ) {
                throw new IllegalStateException( Messages.getLocalizedMessage( this.context.getLocale(), ErrorKey.layoutRemoved.getKey() ) );
            }

            URL url = reportEntry.getUrl();
            try {
                BaseUtils.debug( url );
                //first try to load the engine by using a file
                if( "file".equals( url.getProtocol() ) ) {
                    try {
                        engine =
                            RDC.loadEngine( new File( url.toURI() ), props.getProperty( "export_fmt" ) );
                        // set properties to engine
                        RDC.setEngineParams( engine, props, null, null );
                    } catch( URISyntaxException ex ) {
                        BaseUtils.debug( "Loading engine by file failed due to an URI syntax error: " + ex.getMessage()
                            + "; Loading engine by URL connection." );
                    }
                }
                //if loading engine by using a file has failed, try to load it by using an URL connection
                if( engine == null ) {
                    engine =
                        com.inet.adhoc.server.ReportLoader.loadEngine( url, props.getProperty( "export_fmt" ), props );
                }
                engine.setLocale( context.getLocale() );
            } catch( IOException ex ) {
                // An IOException from either load path is reported as an engine read error, with
                // the URL as argument.
                throw ReportExceptionFactory.createReportExceptionWithCause( ex, ReportErrorCode.errorIOReadingEngine, new Object[]{ url } );
            }
        }

        // Set on every path, empty or loaded, so the engine is marked as an ad hoc engine.
        engine.getMetaProperties().put( "isAdhocEngine", Boolean.TRUE );

        if( printTime != null ) {
            engine.setPrintDate( new Date( printTime ) );
        }

        // User choices are applied before the final parameters, so that the last setEngineParams
        // call runs on the modified engine.
        applyRequestHandlers( engine );
        // add the subreport parameter again if it was supplied
        if( subreport != null ) {
            props.setProperty( "subreport", subreport );
        }
        // Only this call passes the properties checker. The earlier calls pass null.
        RDC.setEngineParams( engine, props, propertiesChecker, null );
        return engine;
    }

    /**
     * apply the users choices to the created engine
     *
     * @param engine
     *            the engine that the user has chosen
     * @throws ReportException
     *             if the engine can not be initialized
     */
    private void applyRequestHandlers( Engine engine ) throws ReportException {
        // Without a session cache none of the user's page choices reach the engine.
        if( this.cacheStore == null ) {
            return;
        }

        // set the client locale of the engine
        engine.setClientLocale( this.context.getLocale() );

        ReportPages layout = this.cacheStore.getLayout( context.getPageFormat() );
        ReportState state = layout.getState();
        RenderContext renderContext = new RenderContext();

        UploadPayload upload = this.cacheStore.getUpload();
        // Uploaded data is used only when values, column names and column types are all present. A
        // payload holding only raw bytes adds no data.
        if( upload != null && upload.getValues() != null && upload.getColumnNames() != null && upload.getColumnTypes() != null ) {
            renderContext.setColumnNames( upload.getColumnNames() );
            renderContext.setIndexes( upload.getColumnTypes() );
            renderContext.setValues( upload.getValues() );
        }

        renderContext.setFormat( this.context );
        // iterate over all pages that must change in engine
        for( PageType pageType : pageTypes ) {
            LabelFormatHandler handler = layout.findHandler( pageType, this.cacheStore.isDataViewAvailable() );

            Page page = this.context.getPage( pageType );
            // A page is applied only if the layout has a handler for it and the context holds it.
            // The choices are copied so the handler cannot change the page's model; null choices
            // stay null.
            if( handler != null && page != null ) {
                // apply to engine
                handler.applyLabelProperties( engine, page.getUserChoices() != null ? page.getUserChoices().copyModel() : null, state, renderContext );
            }
        }

        // Only for layout reports: temporary fields are removed, then the layout's table sources
        // and datasources, and only then is the data view applied. The casts require these handler
        // types.
        if( layout.getState().isLayoutReport() ) {
            new TemporaryFieldCleaner().process( engine );

            TableSourceHandler tableSourceHandler = ( TableSourceHandler )layout.findHandler( PageType.VisualLinking, false );
            if( tableSourceHandler != null ) {
                tableSourceHandler.removeTableSources( engine );
            }

            DatasourceHandler datasourceHandler = ( DatasourceHandler )layout.findHandler( PageType.Datasource, false );
            if( datasourceHandler != null ) {
                datasourceHandler.removeLayoutDatasources( engine );
            }

            DataViewHandler dataHandler = ( DataViewHandler )layout.findHandler( PageType.DataView, true );
            if( dataHandler != null ) {
                dataHandler.applyToEngine( engine );
            }
        }
    }

    /**
     * Get the context to generate the report. Only for ad hoc engine.
     *
     * @return the context
     */
    public RenderData2 getContext() {
        return context;
    }

    /**
     * get the locale of this engine
     *
     * @return locale
     */
    @Override
    public Locale getLocale() {
        // Without a context the JVM default locale is used.
        if( getContext() != null ) {
            return getContext().getLocale();
        }
        return Locale.getDefault();
    }

    @Override
    public String getName() {
        return Messages.getMessage( "Local" );
    }

    /**
     * Always false. process passes this value to every handler it creates.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

}
