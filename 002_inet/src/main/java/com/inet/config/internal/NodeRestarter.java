/*
 * Restarts server nodes by exiting the JVM with the exit code taken from the restart.exitcode
 * system property. restartAllServerNodes sends an empty event through persistence, whose
 * registered listener instances answer it by restarting their own node, and then restarts the
 * local node. The exit itself happens on a separate thread after a flush attempt and a two second
 * pause.
 */
package com.inet.config.internal;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.config.ConfigurationManager;
import com.inet.logging.LogManager;
import com.inet.logging.SystemEventLog;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceListener;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * This event listener is used within the persistence central. The distribution of the event causes the listeners to
 * restart the server node.
 */
@InternalApi
public class NodeRestarter implements PersistenceListener<NodeRestarter.RestartNodeEvent>
{

    /** {@inheritDoc} */
    @Override
    public void eventReceived( RestartNodeEvent event )
    {
        // Every received restart event restarts this node; the event carries no content.
        restartThisServerNode();
    }

    /**
     * Restart all server nodes.
     */
    public static void restartAllServerNodes()
    {
        Persistence.getInstance().sendEvent( new RestartNodeEvent() );
        // The event is sent before the local restart, whose exit follows only after the two second
        // pause.
        restartThisServerNode();
    }

    /**
     * Restart this server node.
     */
    public static void restartThisServerNode()
    {
        try
        {
            // Read first, so a missing or non-numeric property throws here, is only logged at
            // debug level, and no restart happens.
            final int exitCode = Integer.valueOf( System.getProperty( "restart.exitcode" ) );
            SystemEventLog.ServerRestarted.log();

            UserAccount currentAccount = UserManager.getInstance().getCurrentUserAccount();
            // Records the initiator in the start properties only for a logged-in account other
            // than the privileged account.
            if( currentAccount != null && currentAccount.getID() != UserManager.PRIVILEGED_ACCOUNT_ID )
            {
                ServerPluginManager.getInstance().getStartProperties().setProperty( "initiator",
                                                                                    currentAccount.getDisplayName() );
            }

            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A failed flush is ignored so the restart still takes place.
                        ConfigurationManager.getInstance().getCurrent().flush();
                    }
                    catch( Throwable t )
                    {
                        // ignore if flush is not possible
                    }
                    try
                    {
                        // Short pause before exiting; an interrupt cancels the restart.
                        Thread.sleep( 2000 );
                    }
                    catch( InterruptedException ex )
                    {
                        return;
                    }
                    LogManager.getConfigLogger().status( "Restarting server!" );
                    System.exit( exitCode );
                }
            } ).start();
        }
        catch( Exception ex )
        {
            LogManager.getConfigLogger().debug( ex );
        }
    }

    /**
     * Carries no data; its type alone identifies the event.
     */
    @JsonData
    static class RestartNodeEvent
    {
        // Logically empty
    }
}
