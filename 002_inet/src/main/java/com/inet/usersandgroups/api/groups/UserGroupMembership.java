package com.inet.usersandgroups.api.groups;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * The members of a group with their roles.
 */
public class UserGroupMembership
{
    @Nonnull
    private final Map<GUID, Set<MembershipType>> members;

    /**
     * Creates the membership of users that are plain members.
     *
     * @param memberIDs the ids of the members
     */
    public UserGroupMembership( @Nonnull Set<GUID> memberIDs )
    {
        Map<GUID, Set<MembershipType>> map = new HashMap<>();
        for( GUID id : memberIDs )
        {
            // Every id gets exactly the Member role; an empty set of ids gives a group without
            // members.
            map.put( id, Collections.unmodifiableSet( EnumSet.of( MembershipType.Member ) ) );
        }
        this.members = Collections.unmodifiableMap( map );
    }

    /**
     * Creates the membership.
     *
     * @param members the ids of the members with their roles
     */
    public UserGroupMembership( @Nonnull Map<GUID, Set<MembershipType>> members )
    {
        Map<GUID, Set<MembershipType>> map = new HashMap<>();
        // EnumSet.copyOf throws for an empty collection that is not an EnumSet, so empty role sets
        // go through noneOf. A user with no roles still counts as a member.
        members.forEach( ( id, types ) -> map.put( id, Collections.unmodifiableSet( types.isEmpty() ? EnumSet.noneOf( MembershipType.class ) : EnumSet.copyOf( types ) ) ) );
        this.members = Collections.unmodifiableMap( map );
    }

    /**
     * Returns the ids of the members.
     *
     * @return the ids
     */
    @Nonnull
    public Set<GUID> getMemberIDs()
    {
        // This is the key view of an unmodifiable map, so it can not be changed.
        return members.keySet();
    }

    /**
     * Returns the members with their roles.
     *
     * @return the members
     */
    @Nonnull
    public Map<GUID, Set<MembershipType>> getMembers()
    {
        return members;
    }
}
