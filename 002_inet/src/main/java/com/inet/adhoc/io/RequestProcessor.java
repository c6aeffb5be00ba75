package com.inet.adhoc.io;

import java.io.Serializable;
import java.util.Locale;

/**
 * A {@link RequestProcessor} can process a {@link AdHocRequest} and produce a {@link Response} out of this request.
 * 
 *
 */
public interface RequestProcessor extends Serializable {

    /**
     * Process an incoming {@link AdHocRequest} and return the {@link Response} that is the result of the processing.
     * 
     * @param request The request that is processed in this call.
     * @param loadDsInfo flag for loading the data source information
     * @return the resulting {@link Response} of the processing of the {@link AdHocRequest}.
     * @throws ResponseException if the processing fails
     */
    public Response process( AdHocRequest request, boolean loadDsInfo ) throws ResponseException;

    /**
     * The locale of the client this request is for
     * 
     * @return the locale
     */
    public Locale getLocale();

    /**
     * @return the name
     */
    public String getName();

    /**
     * @return true, if the processor is still available
     */
    public boolean isAvailable();

    /**
     * Checks whether this processor sends the requests to a remote server. A processor that answers the requests in
     * this process returns false.
     *
     * @return true, if the requests go to a remote server
     */
    public default boolean isServerConnected() {
        return false;
    }
}
