package com.inet.usersandgroups.api.groups;

/**
 * The roles in which a user belongs to a group.
 */
public enum MembershipType
{
    /** A member of the group. */
    Member,

    /** A member who administrates the group. */
    Administrator
}
