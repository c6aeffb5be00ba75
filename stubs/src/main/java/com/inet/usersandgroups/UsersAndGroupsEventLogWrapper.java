// Stand-in for the server platform's switch of the event log of users and groups: the managers write
// their events through it, so that the writing can be turned off.
package com.inet.usersandgroups;

import com.inet.id.GUID;

/**
 * Writes an event of users and groups.
 */
@FunctionalInterface
public interface UsersAndGroupsEventLogWrapper
{
    /**
     * Writes an event.
     *
     * @param event the event
     * @param id the id of the user or group
     * @param displayName the name of the user or group
     * @param params further values of the event
     */
    void log( UsersAndGroupsEventLog event, GUID id, String displayName, Object... params );
}
