package com.inet.adhoc.server.io;

import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;

import java.util.HashMap;

/**
 * A {@link RequestHandler} that calls the {@link com.inet.adhoc.server.cache.AdHocCache.UserSession#saveStoredLayout(String, java.util.List, boolean)}
 * with the pages, the name from the request properties and if it should be overwritten. The result is never null.
 */
public class StoreSettingsHandler implements RequestHandler {

    private final com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore;

    private final com.inet.adhoc.server.RenderData2 session;

    /**
     * Creates a new {@link RequestHandler} that calls the
     * {@link com.inet.adhoc.server.cache.AdHocCache.UserSession#saveStoredLayout(String, java.util.List, boolean)} of the {@link com.inet.adhoc.server.cache.AdHocCache.UserSession}.
     * 
     * @param cacheStore The {@link com.inet.adhoc.server.cache.AdHocCache.UserSession} used by this session to store the settings
     * @param session The current session state
     */
    public StoreSettingsHandler( com.inet.adhoc.server.cache.AdHocCache.UserSession cacheStore,
                                 com.inet.adhoc.server.RenderData2 session )
    {
        super();
        this.cacheStore = cacheStore;
        this.session = session;
    }

    @Override
    public Response handle( AdHocRequest request ) throws ResponseException
    {
        // The store name must be an XMLString. A missing, null-valued or absent property map leads
        // to the "Missing store name" error.
        HashMap properties = request.getProperties();
        if( properties != null && properties.containsKey( "KEY_STORE_NAME" ) ) {
            String name = ( (XMLString)properties.get( "KEY_STORE_NAME" ) ).getValue();
            if( name != null ) {
                boolean overwrite = false;
                // Overwrite stays false unless KEY_STORE_OVERWRITE is an XMLBoolean, so a missing
                // or differently typed value never overwrites.
                Object object = properties.get( "KEY_STORE_OVERWRITE" );
                if( object instanceof XMLBoolean ) {
                    overwrite = ( (XMLBoolean)object ).getValue();
                }
                try {
                    // All pages of the session are stored, including the first one, unlike
                    // ReportInfoHandler, which skips it.
                    cacheStore.saveStoredLayout( name, session.getPages(), overwrite );
                    return new DefaultResponse( null, null, null, new HashMap<String, XMLValue>() );
                } catch( UserStoreException e ) {
                    // A store failure becomes a localized error built from the exception's message
                    // key and arguments in the session locale, with the underlying cause attached.
                    return new ErrorResponse( request,
                                              e.getCause(),
                                              e.getMessageKey(),
                                              session.getLocale(),
                                              e.getMessageArgs() );
                }
            }
        }

        return new ErrorResponse( request, "Missing store name" );
    }
}
