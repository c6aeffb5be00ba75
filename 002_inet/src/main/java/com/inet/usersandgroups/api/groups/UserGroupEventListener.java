package com.inet.usersandgroups.api.groups;

/**
 * Listener for the changes of the user groups. All methods do nothing by default.
 */
public interface UserGroupEventListener
{
    /**
     * Called after a group was created.
     *
     * @param group the new group
     */
    default void groupCreated( UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after a group was deleted.
     *
     * @param group the deleted group
     */
    default void groupDeleted( UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after a group was deactivated.
     *
     * @param group the deactivated group
     */
    default void groupDeactivated( UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after a group was renamed.
     *
     * @param oldName the old name
     * @param group the renamed group
     */
    default void groupRenamed( String oldName, UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after the parent of a group changed.
     *
     * @param group the group
     */
    default void groupParentChanged( UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after the data or the permissions of a group changed.
     *
     * @param group the group
     */
    default void groupDataUpdated( UserGroupInfo group )
    {
        // nothing by default
    }

    /**
     * Called after the members of a group changed.
     *
     * @param group the group
     */
    default void groupMembersUpdated( UserGroupInfo group )
    {
        // nothing by default
    }
}
