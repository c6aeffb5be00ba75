package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;

/**
 * A {@link RequestHandler} to remove the saved settings for a specific layout id.
 */
public class RemoveSettingsHandler implements RequestHandler {

    private final com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore;

    private final com.inet.adhoc.server.RenderData2 session;

    /**
     * Creates a new {@link RequestHandler} to remove the saved settings for a specific layout id.
     * 
     * @param cacheStore The {@link com.inet.adhoc.server.cache.AdHocCache.UserSession} to remove the stored settings
     * @param session The current session state
     */
    public RemoveSettingsHandler( com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore,
                                  com.inet.adhoc.server.RenderData2 session )
    {
        this.cacheStore = cacheStore;
        this.session = session;
    }

    /**
     * If the request contains a {@link PageType#Report} page whose id differs from its layout id and the stored
     * settings could be deleted, the report selection of the session is reset and a {@link DefaultResponse} is
     * returned. Otherwise an {@link ErrorResponse} is returned.
     */
    @Override
    public Response handle( AdHocRequest request ) throws ResponseException
    {
        // Only a Report page is accepted. Its user choices must be a NumberValue holding the id,
        // otherwise the cast fails.
        if( request.getPage() != null && request.getPage().getType() == PageType.Report ) {
            int id = ( (NumberValue)request.getPage().getUserChoices() ).getValue().intValue();
            // An id whose layout id equals itself is never deleted and gets the error response.
            // deleteStored is only called after that check passes.
            if( cacheStore.getLayoutId( id ) != id && cacheStore.deleteStored( id ) ) {
                // After deletion, the session's page format is reset to 0 and its report choice is
                // cleared. This assumes the session has a Report page.
                session.setPageFormat( 0 );
                Page reportPage = session.getPage( PageType.Report );
                reportPage.setUserChoices( null );
                return new DefaultResponse();
            }
        }
        return new ErrorResponse( request, "The stored session could not be removed." );
    }

}
