/*
 * Picks the request handler for each server command of a session. createHandler first applies two
 * guards. A session without the "init.done" property gets an error for any command that returns a
 * result. When no user cache is present, every command except VLRequest gets an "AdHoc inactive"
 * error. Otherwise a switch builds a handler for the command. The router keeps state across calls:
 * one preview handler made in the constructor and one page transfer dispatcher made on first use.
 * Both are handed out again on later calls.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.io.AdHocException;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.report.BaseUtils;
import com.inet.viewer.RenderData;

import java.util.Locale;

/**
 * Creates the {@link RequestHandler} for the command of a request.
 */
public class CommandRouter implements HandlerFactory {

    /**
     * Created on the first getTransferHandler call for a non-derived session, from that session.
     * It is then returned for every later non-derived session. Derived sessions never read or set
     * it.
     */
    private com.inet.adhoc.server.io.transfer.PageTransferDispatcher cachedTransferHandler;

    /**
     * One instance is built in the constructor and returned for every Preview command. Its render
     * data cache and locale therefore carry over from one request to the next.
     */
    private RenderDataHandler previewHandler;

    /**
     * May be null. createHandler then answers every command except VLRequest with the
     * adhocInactive error instead of routing it.
     */
    private com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore;

    /**
     * Read only for VLRequest. When it is null, remote data sources count as allowed.
     */
    private final com.inet.adhoc.server.cache.intf.CacheUpdater sessionContext;

    public CommandRouter( RenderData viewerRenderData, com.inet.adhoc.server.cache.AdHocCache.UserSession cache,
                          com.inet.adhoc.server.cache.intf.CacheUpdater context )
    {
        this.cacheStore = cache;
        this.sessionContext = context;
        previewHandler = new RenderDataHandler( viewerRenderData );
    }

    /**
     * Getter for the handler to apply page changes. The handler is reused unless the session is a copy.
     *
     * @param renderData the current session
     * @return the transfer handler
     */
    public com.inet.adhoc.server.io.transfer.PageTransferDispatcher getTransferHandler(
                                                                        com.inet.adhoc.server.RenderData2 renderData )
    {
        // A derived session gets a new dispatcher on every call. Only non-derived sessions share
        // the cached one.
        if( !renderData.isDerived() ) {
            if( cachedTransferHandler == null ) {
                cachedTransferHandler = new com.inet.adhoc.server.io.transfer.PageTransferDispatcher( cacheStore,
                                                                                                        renderData );
            }
            return cachedTransferHandler;
        }
        return new com.inet.adhoc.server.io.transfer.PageTransferDispatcher( cacheStore, renderData );
    }

    /**
     * Creates a new transfer handler for the given session.
     *
     * @param transferInfo the session.
     * @return the created handler, or {@code null} if {@code transferInfo==null}
     */
    public com.inet.adhoc.server.io.transfer.TransferContext createTransferHandler( com.inet.adhoc.server.RenderData2 transferInfo )
    {
        if( transferInfo == null ) {
            return null;
        }
        return new com.inet.adhoc.server.io.transfer.PageTransferHandler( transferInfo, cacheStore );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestHandler createHandler( com.inet.adhoc.server.RenderData2 session, ServerCommand context,
                                         EngineProvider engineProvider, boolean isRestore )
    {
        // Guards sessions that were never initialised. Commands that return no result still pass
        // through to the switch below.
        if( !session.getProperties().containsKey( "init.done" ) && context.getReturnsResult() ) {
            return new RequestHandler()
            {
                @Override
                public Response handle( AdHocRequest request ) throws ResponseException
                {
                    if( BaseUtils.isDebug() ) {
                        BaseUtils.debug( "Received AdHoc Request for unknown session: Command=" + request.getCommand()
                            + ", Page=" + ( request.getPage() != null ? request.getPage().getType().name() : "none" ) );
                    }
                    return new ErrorResponse( request, new AdHocException() );
                }
            };
        }

        // VLRequest is the only command that can run without a user cache, since its handler never
        // uses cacheStore.
        if( context != ServerCommand.VLRequest && cacheStore == null ) {
            // The locale is read here, outside the anonymous class, so it is fixed when the
            // handler is created rather than when it runs.
            Locale locale = session.getLocale();
            return new RequestHandler()
            {
                @Override
                public Response handle( AdHocRequest request ) throws ResponseException
                {
                    return new ErrorResponse( request, null, ErrorKey.adhocInactive, locale );
                }
            };
        }
        switch( context ) {
            case Init:
                return new ClientInitHandler( session, cacheStore, isRestore );
            case GetPage:
                // GetPage passes the shared or derived dispatcher first and a new per-session
                // transfer handler second. UpdatePage below passes the same two objects to its
                // handler in the reverse order.
                return new PageRequestHandler( session, getTransferHandler( session ), createTransferHandler( session ) );
            case GetTableSourceDetails:
                return new VisualLinkingHandler( session );
            case GetUpdatedDatasources:
                return new DatasourceHandler( session );
            case StoreSettings: // stores the current settings
                return new StoreSettingsHandler( cacheStore, session );
            case RemoveSettings:
                return new RemoveSettingsHandler( cacheStore, session );
            case DataUpload:
                return new CsvUploadHandler( cacheStore, session, getTransferHandler( session ),
                                              createTransferHandler( session ) );
            case SetPassword:
                return new PasswordPromptHandler( session );
            case UpdatePage:
                return new PageRequestHandler2( session, createTransferHandler( session ), getTransferHandler( session ) );
            case GetAvailablePages:
                if( context == ServerCommand.GetAvailablePages ) {
                    // The copy replaces the session for this command, so both transfer handlers
                    // are built from the copy. Whether it shares the cached dispatcher depends on
                    // what isDerived returns for the copy.
                    session = session.copy();
                }
                return new PageRequestHandler( session, getTransferHandler( session ), createTransferHandler( session ) );
            case Preview:
                // The shared preview handler only keeps the locale of the most recent Preview
                // command. It must be set here, before the handler is returned.
                previewHandler.setLocale( session.getLocale() );
                return previewHandler;
            case ReportInfo:
                return new ReportInfoHandler( session, cacheStore );
            case CreateEngine:
                return new EngineDataWriter( engineProvider );
            case VLRequest:
                // session is reassigned in the GetAvailablePages case, so it is not effectively
                // final. The lambda therefore captures this final alias instead.
                final com.inet.adhoc.server.RenderData2 vlSession = session;
                return new com.inet.adhoc.server.visualdb.VisualLinkingHandler( session,
                                                 engine -> new com.inet.adhoc.server.visualdb.DataSourceVisualDb( engine, vlSession ),
                                                 sessionContext != null ? sessionContext.isRemoteDataSourcesAllowed() : true );
            case LoadDump:
                return new SavedStateHandler( session, cacheStore, createTransferHandler( session ) );
            case Ping: // nothing to do, just answer
                return new RequestHandler()
                {
                    @Override
                    public Response handle( AdHocRequest request )
                    {
                        // Ping has no side effects and returns an empty default response.
                        return new DefaultResponse();
                    }
                };
            default:
                // Any ServerCommand constant without a case here fails at once instead of
                // returning a null handler.
                throw new IllegalStateException( "unknown ServerCommand " + context.name() );
        }
    }

}
