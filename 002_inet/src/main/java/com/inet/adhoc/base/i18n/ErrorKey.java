package com.inet.adhoc.base.i18n;

/**
 * The errors that the ad hoc server reports to its clients. Each key names a text of {@link Messages} and carries the
 * error code sent with the response; the codes start at 1000000.
 */
public enum ErrorKey {

    /**
     * Each code is 1000000 plus the ordinal, so adhocInactive is 1000000 and
     * errorUserStoreDuplicateName is 1000025. Reordering or inserting constants changes the codes
     * that clients receive, so add new constants at the end.
     */
    adhocInactive( false ),
    forbidden( false ),
    internalError( true ),
    plusVersionRequired( false ),
    errorPasswordRequired( false ),
    layoutRemoved( false ),
    dbViewRemoved( false ),
    nullPageRequested( true ),
    pageInactive( false ),
    pageNotReportPage( true ),
    noDatasource( false ),
    requiresTemplate( false ),
    requiresTable( false ),
    requiresDatasource( false ),
    requiresDBView( false ),
    requiresParameters( false ),
    linkingError( true ),
    checkDBStatement( true ),
    missingEngine( true ),
    errorUserUploadFailed( true ),
    errorUserUploadForbidden( false ),
    errorUserStoreNoPages( false ),
    errorUserStoreMissingName( false ),
    errorUserStoreLayoutMissing( false ),
    errorUserStoreGeneralError( true ),
    errorUserStoreDuplicateName( false );

    private static final int CODE_OFFSET = 1000000;

    private final boolean visible;

    ErrorKey( boolean visible ) {
        this.visible = visible;
    }

    /**
     * @return the key of the text in {@link Messages}
     */
    public String getKey() {
        // For example, forbidden has the key "ErrorKey.forbidden".
        return "ErrorKey." + name();
    }

    /**
     * @return the error code sent with the response
     */
    public int getErrorCode() {
        return CODE_OFFSET + ordinal();
    }

    /**
     * @return true, if the error details are shown to the user, so that the response counts as invalid
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Finds the error of a key returned by {@link #getKey()}.
     *
     * @param key the key, for example the message of an exception
     * @return the error or null if the key is not an error key
     */
    public static ErrorKey fromKey( String key ) {
        // A null or unknown key gives null, and the match is case sensitive.
        if( key != null ) {
            for( ErrorKey errorKey : values() ) {
                if( errorKey.getKey().equals( key ) ) {
                    return errorKey;
                }
            }
        }
        return null;
    }
}
