// Stand-in for the ad hoc reporting server's access list of a data view: the users and groups that
// may use it.
package com.inet.report.adhoc.server.api.dataview;

import java.util.Set;

import com.inet.id.GUID;

/**
 * The users and groups that may use a data view.
 */
public class DataViewAccessList
{
    private final Set<GUID> users;

    private final Set<GUID> groups;

    /**
     * Creates the list.
     *
     * @param users the ids of the users
     * @param groups the ids of the groups
     */
    public DataViewAccessList( Set<GUID> users, Set<GUID> groups )
    {
        this.users = users;
        this.groups = groups;
    }

    /**
     * Returns the users.
     *
     * @return the user ids
     */
    public Set<GUID> getUsers()
    {
        return users;
    }

    /**
     * Returns the groups.
     *
     * @return the group ids
     */
    public Set<GUID> getGroups()
    {
        return groups;
    }
}
