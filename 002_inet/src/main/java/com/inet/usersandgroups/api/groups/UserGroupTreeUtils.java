package com.inet.usersandgroups.api.groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * Helpers for the tree of nested groups.
 */
class UserGroupTreeUtils
{
    private UserGroupTreeUtils()
    {
        // static helpers only
    }

    /**
     * Returns the height of the subtree of a group: 1 for a group without children.
     *
     * @param groupID the id of the group
     * @param groups all groups
     * @return the height
     */
    static int checkTreeLevel( @Nonnull GUID groupID, @Nonnull Collection<UserGroupInfo> groups )
    {
        int level = 0;
        for( UserGroupInfo group : groups )
        {
            // A group that names itself as its parent is skipped; otherwise the recursion would
            // never end.
            if( groupID.equals( group.getParentID() ) && !groupID.equals( group.getID() ) )
            {
                level = Math.max( level, checkTreeLevel( group.getID(), groups ) );
            }
        }
        // For A with child B with child C, C gives 1, B gives 2 and A gives 3.
        return level + 1;
    }

    /**
     * Finds the descendants of a group.
     *
     * @param group the group
     * @param groups all groups
     * @return the descendants
     */
    @Nonnull
    static Descendants findDescendantGroups( @Nonnull UserGroupInfo group, @Nonnull Collection<UserGroupInfo> groups )
    {
        Descendants result = new Descendants();
        collect( group.getID(), groups, result.descendants );
        return result;
    }

    private static void collect( GUID parentID, Collection<UserGroupInfo> groups, List<UserGroupInfo> target )
    {
        for( UserGroupInfo group : groups )
        {
            if( parentID.equals( group.getParentID() ) && !parentID.equals( group.getID() ) )
            {
                // Children are collected before their parent is added, so for A -> B -> C the list
                // of A is [C, B].
                collect( group.getID(), groups, target );
                target.add( group );
            }
        }
    }

    /**
     * The descendants of a group, the deepest first, so that children come before their parents.
     */
    static class Descendants
    {
        private final List<UserGroupInfo> descendants = new ArrayList<>();

        /**
         * Returns the descendants.
         *
         * @return the modifiable list
         */
        List<UserGroupInfo> getDescendantGroups()
        {
            // This is the internal list itself, not a copy, so callers may reorder or trim it.
            return descendants;
        }
    }
}
