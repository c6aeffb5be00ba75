package com.inet.adhoc.base.model;

/**
 * All commands which the client can send to the server.
 */
public enum ServerCommand {

    /**
     * Each constant passes two flags: whether the command requires an authenticated user, then
     * whether it returns a result. Init needs auth but returns nothing, while VLRequest and Ping
     * need neither.
     */
    Init( true, false ), GetPage( true, true ), UpdatePage( true, true ), Preview( true, true ),
    GetTableSourceDetails( false, true ),
    GetUpdatedDatasources( true, true ), GetAvailablePages( true, true ), StoreSettings( false, true ),
    RemoveSettings( true, true ), DataUpload( true, true ), SetPassword( true, true ),
    ReportInfo( true, true ), CreateEngine( true, true ), VLRequest( false, false ), LoadDump( true, true ),
    Ping( false, false );

    private final boolean requiresAuth;

    private final boolean returnsResult;

    ServerCommand( boolean requiresAuth, boolean returnsResult ) {
        this.requiresAuth = requiresAuth;
        this.returnsResult = returnsResult;
    }

    /**
     * @return true, if this command requires the user to be authenticated.
     */
    public boolean getRequiresAuth() {
        return requiresAuth;
    }

    /**
     * @return true, if this command should return a result.
     */
    public boolean getReturnsResult() {
        return returnsResult;
    }
}
