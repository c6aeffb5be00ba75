package com.inet.usersandgroups.api.user.persistence;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceListener;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserEventAdapter;

import javax.annotation.Nonnull;

/**
 * Keeps the cached user accounts of the nodes of a cluster in step: each change of an account on this node is sent as
 * event through the persistence, and an event of another node drops the account from the cache of this node so that
 * it is loaded again on the next access.
 */
public class UserNodeSynchronizer extends UserEventAdapter implements PersistenceListener<UserNodeSynchronizer.UserChangedEvent>
{
    /**
     * A new random id for each process, so that a node can recognise its own events when they come
     * back.
     */
    private static final String NODE = GUID.generateNew().toString();

    @Nonnull
    private final UserPersistenceWithCache persistence;

    /**
     * Creates the synchronizer.
     *
     * @param persistence the cached persistence of this node
     */
    public UserNodeSynchronizer( @Nonnull UserPersistenceWithCache persistence )
    {
        this.persistence = persistence;
    }

    /**
     * Sends the change of an account to the other nodes.
     *
     * @param account the changed account
     */
    private void send( UserAccount account )
    {
        // A null account sends no event.
        if( account == null )
        {
            return;
        }
        UserChangedEvent event = new UserChangedEvent();
        event.userID = account.getID().toString();
        event.node = NODE;
        Persistence.getInstance().sendEvent( event );
    }

    @Override
    public void userAccountCreated( UserAccount account )
    {
        send( account );
    }

    @Override
    public void userAccountUpdated( UserAccount original, UserAccount updated )
    {
        // The state after the change is preferred. The original is used only if updated is null.
        send( updated != null ? updated : original );
    }

    /**
     * Only the finished deletion is sent. The callback before deletion keeps the inherited no-op.
     */
    @Override
    public void userAccountDeleted( UserAccount account )
    {
        send( account );
    }

    @Override
    public void userAccountDeactivated( UserAccount account )
    {
        send( account );
    }

    @Override
    public void userAccountReactivated( UserAccount account )
    {
        send( account );
    }

    /**
     * Drops an account that another node changed from the cache.
     */
    @Override
    public void eventReceived( UserChangedEvent event )
    {
        // Events of this node are skipped because its cache already holds the change. Events
        // without a user id are skipped too.
        if( event == null || event.userID == null || NODE.equals( event.node ) )
        {
            return;
        }
        // The entry is only evicted and not reloaded; the next access loads the account again.
        persistence.evict( new GUID( event.userID ) );
    }

    /**
     * The event of a changed user account.
     */
    @JsonData
    public static class UserChangedEvent
    {
        /**
         * The field names form the JSON that the other nodes read, so renaming them breaks the
         * exchange.
         */
        private String userID;

        private String node;
    }
}
