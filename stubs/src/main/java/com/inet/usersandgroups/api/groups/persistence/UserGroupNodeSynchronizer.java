// Stand-in for the server platform's synchronization of user groups in a cluster: a change of a
// group on one node is sent through the persistence, and the other nodes load the group again.
package com.inet.usersandgroups.api.groups.persistence;

import java.util.Map;

import javax.annotation.Nonnull;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceListener;
import com.inet.usersandgroups.api.groups.UserGroupEventListener;
import com.inet.usersandgroups.api.groups.UserGroupInfo;

/**
 * Keeps the cached groups of the nodes of a cluster in step.
 */
public class UserGroupNodeSynchronizer implements UserGroupEventListener, PersistenceListener<UserGroupNodeSynchronizer.GroupChangedEvent>
{
    private static final String NODE = GUID.generateNew().toString();

    private final UserGroupPersistence persistence;

    private final Map<GUID, UserGroupInfo> groupInfoCache;

    /**
     * Creates the synchronizer.
     *
     * @param persistence the storage of the groups
     * @param groupInfoCache the cached groups of this node
     */
    public UserGroupNodeSynchronizer( @Nonnull UserGroupPersistence persistence, @Nonnull Map<GUID, UserGroupInfo> groupInfoCache )
    {
        this.persistence = persistence;
        this.groupInfoCache = groupInfoCache;
    }

    private void send( UserGroupInfo group )
    {
        GroupChangedEvent event = new GroupChangedEvent();
        event.groupID = group.getID().toString();
        event.node = NODE;
        Persistence.getInstance().sendEvent( event );
    }

    @Override
    public void groupCreated( UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupDeleted( UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupDeactivated( UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupRenamed( String oldName, UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupParentChanged( UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupDataUpdated( UserGroupInfo group )
    {
        send( group );
    }

    @Override
    public void groupMembersUpdated( UserGroupInfo group )
    {
        send( group );
    }

    /**
     * Loads a group that another node changed.
     */
    @Override
    public void eventReceived( GroupChangedEvent event )
    {
        if( NODE.equals( event.node ) )
        {
            return;
        }
        GUID id = new GUID( event.groupID );
        UserGroupInfo group = persistence.load( id );
        if( group == null )
        {
            groupInfoCache.remove( id );
        }
        else
        {
            groupInfoCache.put( id, group );
        }
    }

    /**
     * The event of a changed group.
     */
    @JsonData
    public static class GroupChangedEvent
    {
        private String groupID;

        private String node;
    }
}
