package com.inet.logging;

import com.inet.classloader.I18nMessages;

import java.util.Locale;

/**
 * Events of the life cycle of the server, stored in the event log "system".
 */
public enum SystemEventLog
{
    /** The server was started. Parameter: the version of the application. */
    ServerStarted,
    /** The server was stopped. */
    ServerStopped,
    /** The server was restarted. */
    ServerRestarted;

    /**
     * The messages of the event logs.
     */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.logging.i18n.EventLog", SystemEventLog.class );

    /**
     * Registered once when the enum is loaded; all constants write to the same log "system".
     */
    private static final EventLog<SystemEventLog> eventLog = EventLog.register( "system" );

    /**
     * Write this event to the event log.
     *
     * @param arguments the parameters of the event, stored as extra columns
     */
    public void log( Object... arguments )
    {
        // The key is "eventlog." plus the constant name, for example "eventlog.ServerStarted", so
        // renaming a constant needs a new key in the bundle. The server locale is used, not the
        // locale of a client.
        String message = MSG.getMsg( Locale.getDefault(), "eventlog." + name() );
        eventLog.log( this, message, null, arguments );
    }
}
