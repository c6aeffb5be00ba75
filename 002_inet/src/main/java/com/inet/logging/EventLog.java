package com.inet.logging;

import com.inet.annotations.InternalApi;
import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.id.GUID;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.MaintenanceMode;
import com.inet.persistence.MaintenanceModeListener;
import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPluginManager;
import com.inet.thread.BaseRunnableSession;
import com.inet.thread.EventDispatcher;
import com.inet.thread.RunnableSession;
import com.inet.thread.SessionLocator;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Logging class for thematically related events. This should be used for events that should be stored persistent and
 * easy readable for the user. For every provided {@code name} one new {@code EventLog} instance will be created that
 * writes its entries to its own event log persistence. All entries must be of the same enum type.
 *
 * @param <EVENT> The enum event type
 */
@InternalApi
public class EventLog<EVENT extends Enum<?>>
{
    private static final ConcurrentHashMap<String, EventLog<?>> registry = new ConcurrentHashMap<String, EventLog<?>>();

    /**
     * Create or fetch the instance for the provided {@code name}. The same {@code name} will always retrieve the same
     * instance, there can only be one unique entry for every name.
     *
     * @param name the name of the EventLog
     * @param <EVENT> the events
     * @return The new or existing EventLog instance
     */
    @Nonnull
    public static <EVENT extends Enum<?>> EventLog<EVENT> register( @Nonnull String name )
    {
        // computeIfAbsent runs the constructor at most once per name even under concurrent calls,
        // so every caller shares one instance; the cast is unchecked, so registering one name with
        // two different enum types is not caught here.
        return (EventLog<EVENT>)registry.computeIfAbsent( name, s -> new EventLog<>( s ) );
    }

    static
    {
        // Registered once per class load; on shutdown every registered log drops its persistence
        // so later writes reopen it lazily in writeEvent.
        ShutdownManager.add( new ShutdownFinalizer()
        {
            @Override
            public void onShutdown()
            {
                closePersistences();
            }

            @Override
            public int order()
            {
                return 100;
            }
        } );
        // Maintenance mode closes the persistences the same way, so writes made after maintenance
        // reopen a fresh persistence instance.
        MaintenanceMode.addListener( new MaintenanceModeListener()
        {
            @Override
            public void shutdown()
            {
                closePersistences();
            }

            @Override
            public int order()
            {
                return 100;
            }
        } );
    }

    private static void closePersistences()
    {
        for( EventLog<?> log : registry.values() )
        {
            // The field is cleared before close so a concurrent writeEvent sees null and reopens
            // rather than writing to a closed persistence.
            EventLogPersistence e = log.persistence;
            log.persistence = null;
            try
            {
                if( e != null )
                {
                    e.close();
                }
            }
            catch( Exception ex )
            {
                // A failing close is only logged so the remaining logs are still closed.
                LogManager.getConfigLogger().error( ex );
            }
        }
    }

    /**
     * Latches to true once the plugin manager reports init finished; it is never reset, so the
     * check is skipped afterwards.
     */
    private static boolean initFinished;

    @Nonnull
    private final String name;

    /**
     * Each instance has its own dispatcher with only itself registered, so every dispatched event
     * reaches exactly this log's writeEvent.
     */
    private final EventDispatcher<EventLog<?>> dispatcher = new EventDispatcher<EventLog<?>>( false );

    private EventLogPersistence persistence;

    private EventLog( @Nonnull String name )
    {
        Objects.requireNonNull( name );
        this.name = name;
        dispatcher.registerListener( this );
    }

    /**
     * Write an entry to the log. This will store the message for the current user. If the user can not be determined
     * then no account is stored with the entry. The user of this log should pre-format the message with
     * full control if you need to include user account data.
     *
     * @param event The actual event. The enum case name is stored to easier find all similar events regardless of
     *                  the message.
     * @param message An optional descriptional message.
     * @param data Filterable data, this should be encoded in JSON format or some other
     *                 structured format. No structure is enforced.
     * @param extraColumns to write along the standard columns. These values can be used to write extra event columns.
     */
    public void log( @Nonnull EVENT event, @Nullable String message, @Nullable String data, Object... extraColumns )
    {
        UserAccount account;
        try
        {
            if( initFinished )
            {
                account = UserManager.getInstance().getCurrentUserAccount();
            }
            else
            {
                // Before plugin init the user manager may not be usable, so the entry is stored
                // without an account.
                initFinished = ServerPluginManager.getInstance().isInitFinish();
                account = initFinished ? UserManager.getInstance().getCurrentUserAccount() : null;
            }
            // The privileged account is not recorded; the session's own account is looked up
            // instead and, if that is privileged too, the entry stays without an account.
            if( account != null && account.getID() == UserManager.PRIVILEGED_ACCOUNT_ID )
            {
                account = null;
                BaseRunnableSession session = null;
                if( SessionLocator.exists() )
                {
                    RunnableSession runnableSession = SessionLocator.getCurrent();
                    if( runnableSession instanceof BaseRunnableSession )
                    {
                        session = (BaseRunnableSession)runnableSession;
                    }
                }
                UserManager userManager = UserManager.getInstance();
                GUID accountId = userManager.getCurrentUserAccountID( session );
                // GUIDs are compared by reference here, so only the identical constant instance
                // counts as privileged.
                if( accountId != UserManager.PRIVILEGED_ACCOUNT_ID )
                {
                    // use the account of the session if it is not the privileged one
                    account = userManager.getUserAccount( accountId );
                }
            }
        }
        catch( Throwable t )
        {
            // in weired situations this may crash and should not prevent any log events
            account = null;
        }
        // Any failure while resolving the user falls through to an account-less entry so the event
        // is still written.
        log( event, account, message, data, extraColumns );
    }

    /**
     * Write an entry to the log with a custom user account. This will store the message for the provided user account.
     * The user of this log should pre-format the message with full control if you need to include user account data.
     *
     * @param event The actual event. The enum case name is stored to easier find all similar events regardless of
     *                  the message.
     * @param account the user to store with the entry
     * @param message An optional descriptional message.
     * @param data Filterable data, this should be encoded in JSON format or some other
     *                 structured format. No structure is enforced.
     * @param extraColumns extra columns to write
     */
    public void log( @Nonnull EVENT event, @Nullable UserAccount account,
                     @Nullable String message, @Nullable String data, Object... extraColumns )
    {
        EventData entry = new EventData();
        // The timestamp is taken at call time, not at write time, so queued events keep their
        // original time.
        entry.timeMillis = System.currentTimeMillis();
        entry.account = account;
        entry.event = event.name();
        entry.message = message;
        entry.data = data;
        entry.extraColumns = extraColumns;
        // Writing happens through the dispatcher, so persistence errors and the startup wait in
        // writeEvent do not reach the caller.
        dispatcher.dispatchEvent( log -> log.writeEvent( entry ) );
    }

    private void writeEvent( @Nonnull EventData data )
    {
        try
        {
            // The persistence is opened lazily on first write and again after closePersistences
            // cleared it.
            if( persistence == null )
            {
                if( !initFinished )
                {
                    // wait up to 10 seconds for the core plugin
                    for( int i = 0; i < 100; i++ )
                    {
                        if( ServerPluginManager.getInstance().getCorePluginId() == null )
                        {
                            Thread.sleep( 100 );
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                persistence = Persistence.getRecoveryEnabledInstance().getEventLogPersistence( name );
            }
            persistence.write( data );
        }
        catch( Throwable t )
        {
            // All errors including the interrupt from sleep are only logged; the entry is lost.
            LogManager.getConfigLogger().error( t );
        }
    }

    /**
     * This holds the event data.
     */
    public static class EventData
    {
        private long timeMillis;
        private UserAccount account;
        private String event;
        private String message;
        private String data;
        private Object[] extraColumns;

        /**
         * @return the timeMillis as {@link System#currentTimeMillis()}
         */
        public long getTimeMillis()
        {
            return timeMillis;
        }

        /**
         * @return the account
         */
        public UserAccount getAccount()
        {
            return account;
        }

        /**
         * @return the event
         */
        public String getEvent()
        {
            return event;
        }

        /**
         * @return the message
         */
        public String getMessage()
        {
            return message;
        }

        /**
         * @return the data
         */
        public String getData()
        {
            return data;
        }

        /**
         * @return the extraColumns
         */
        public Object[] getExtraColumns()
        {
            return extraColumns;
        }

    }
}
