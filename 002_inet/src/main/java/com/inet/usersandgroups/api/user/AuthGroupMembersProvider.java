package com.inet.usersandgroups.api.user;

import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;

/**
 * Knows the members of the groups of the authentication systems, which come from the logins of the
 * users rather than from the group data.
 */
@InternalApi
public interface AuthGroupMembersProvider
{
    /**
     * Returns the members of an authentication group.
     *
     * @param groupName the name of the group
     * @return the ids of the users
     */
    @Nonnull
    Set<GUID> getAuthGroupMemberIDs( String groupName );

    /**
     * Returns the authentication groups of a user.
     *
     * @param userAccountID the id of the user
     * @return the names of the groups
     */
    @Nonnull
    Set<String> getAuthGroupsForUser( GUID userAccountID );
}
