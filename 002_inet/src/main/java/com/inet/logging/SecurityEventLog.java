package com.inet.logging;

import java.util.Locale;

/**
 * Events that concern the security of the server, stored in the event log "security".
 */
public enum SecurityEventLog
{
    /** A user has logged in. */
    UserLogin,
    /** A user has logged out. */
    UserLogout,
    /** A login has failed. Parameter: the user name. */
    LoginFailed,
    /** A deactivated user tried to log in. Parameter: the login id. */
    DeactivatedUser,
    /** The creation of a new user at login was blocked. Parameter: the login id. */
    CreationBlocked,
    /** A "stay logged in" cookie was not valid. */
    InvalidSessionCookie;

    /**
     * Registered once, when the enum class loads.
     */
    private static final EventLog<SecurityEventLog> eventLog = EventLog.register( "security" );

    /**
     * Write this event to the event log.
     *
     * @param arguments the parameters of the event, stored as extra columns
     */
    public void log( Object... arguments )
    {
        // The text comes from the key "eventlog." plus the constant name, for example
        // "eventlog.LoginFailed", in the default locale of the JVM. Renaming a constant changes
        // its key.
        String message = SystemEventLog.MSG.getMsg( Locale.getDefault(), "eventlog." + name() );
        eventLog.log( this, message, null, arguments );
    }
}
