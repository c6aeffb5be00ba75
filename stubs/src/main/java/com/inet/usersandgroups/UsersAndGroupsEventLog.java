// Stand-in for the server platform's event log of users and groups: the events, written with the
// platform's event log.
package com.inet.usersandgroups;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.id.GUID;
import com.inet.logging.EventLog;

/**
 * The events of users and groups that the event log keeps.
 */
public enum UsersAndGroupsEventLog
{
    /** A user account was created. */
    UserCreated,
    /** A user account was deleted. */
    UserDeleted,
    /** A user account was deactivated. */
    UserDeactivated,
    /** A user account was activated again. */
    UserReactivated,
    /** The data of a user account changed. */
    UserDataChanged,
    /** A user was locked. */
    UserBlockingNoticeSet,
    /** A user was unlocked. */
    UserBlockingNoticeRemoved,
    /** A login was added to a user account. */
    UserLoginAdded,
    /** A login was removed from a user account. */
    UserLoginRemoved,
    /** Permissions were given to a user. */
    UserPermissionsAdded,
    /** Permissions were taken from a user. */
    UserPermissionsRemoved,
    /** A group was created. */
    GroupCreated,
    /** A group was deleted. */
    GroupDeleted,
    /** A group was deactivated. */
    GroupDeactivated,
    /** The data of a group changed. */
    GroupDataChanged,
    /** A member was added to a group. */
    GroupMemberAdded,
    /** A member was removed from a group. */
    GroupMemberRemoved,
    /** Permissions were given to a group. */
    GroupPermissionsAdded,
    /** Permissions were taken from a group. */
    GroupPermissionsRemoved;

    private static final EventLog<UsersAndGroupsEventLog> LOG = EventLog.register( "usersandgroups" );

    /**
     * Writes the event into the event log.
     *
     * @param id the id of the user or group
     * @param displayName the name of the user or group
     * @param params further values of the event, like the key of a changed field
     */
    public void log( @Nonnull GUID id, @Nullable String displayName, Object... params )
    {
        String data = params == null || params.length == 0 ? null : Arrays.deepToString( params );
        LOG.log( this, displayName + " (" + id + ")", data );
    }
}
