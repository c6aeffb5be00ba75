package com.inet.usersandgroups.api.groups;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The definition of a group type: its display name, the roles of its members, how deep its groups
 * may be nested and which changes are not allowed. Definitions are registered as extensions of the
 * server plugin manager.
 */
public class GroupTypeDef
{
    /**
     * Changes that a group type does not allow.
     */
    public enum GroupTypeRestrictions
    {
        /** Groups can not be created. */
        PreventCreation,
        /** Groups can not be removed. */
        PreventRemoval,
        /** Groups can not be deactivated. */
        PreventDeactivation,
        /** Groups can not be renamed. */
        PreventRenaming,
        /** The data of the groups can not be edited. */
        PreventDataEditing,
        /** The members can not be edited. */
        PreventMembershipEditing,
        /** The permissions can not be edited. */
        PreventPermissionEditing
    }

    @Nonnull
    private final GroupType groupType;

    @Nonnull
    private final String displayName;

    @Nonnull
    private final Set<MembershipType> membershipTypes;

    private final int maxTreeLevel;

    private final boolean nonUniqueNames;

    @Nonnull
    private final Set<GroupTypeRestrictions> restrictions;

    /**
     * Creates the definition.
     *
     * @param groupType the type
     * @param displayName the display name of the type
     * @param membershipTypes the roles of the members
     * @param maxTreeLevel how many levels of groups may be nested, 1 for no nesting
     * @param nonUniqueNames true if several groups of the type may have the same name
     * @param restrictions the changes that are not allowed
     */
    public GroupTypeDef( @Nonnull GroupType groupType, @Nonnull String displayName, @Nonnull Set<MembershipType> membershipTypes, int maxTreeLevel,
                         boolean nonUniqueNames, GroupTypeRestrictions... restrictions )
    {
        this.groupType = groupType;
        this.displayName = displayName;
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not
        // itself an EnumSet, so an empty plain set is rejected here.
        this.membershipTypes = Collections.unmodifiableSet( EnumSet.copyOf( membershipTypes ) );
        // Not range checked; by the documented meaning, 1 allows top level groups only and 3
        // allows group, child and grandchild.
        this.maxTreeLevel = maxTreeLevel;
        this.nonUniqueNames = nonUniqueNames;
        // Duplicate restrictions collapse into one entry; a null array makes Collections.addAll
        // throw a NullPointerException.
        EnumSet<GroupTypeRestrictions> set = EnumSet.noneOf( GroupTypeRestrictions.class );
        Collections.addAll( set, restrictions );
        // The set is wrapped as unmodifiable, so the restrictions can not change after
        // construction.
        this.restrictions = Collections.unmodifiableSet( set );
    }

    /**
     * Returns the type.
     *
     * @return the type
     */
    @Nonnull
    public GroupType getGroupType()
    {
        return groupType;
    }

    /**
     * Returns the display name of the type.
     *
     * @return the name
     */
    @Nonnull
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the roles that the members of the groups can have.
     *
     * @return the roles
     */
    @Nonnull
    public Set<MembershipType> getMembershipTypes()
    {
        return membershipTypes;
    }

    /**
     * Returns how many levels of groups of this type may be nested.
     *
     * @return the count of levels, 1 for no nesting
     */
    public int getMaxTreeLevel()
    {
        return maxTreeLevel;
    }

    /**
     * Whether several groups of this type may have the same name.
     *
     * @return true if names need not be unique
     */
    public boolean allowsNonUniqueNames()
    {
        return nonUniqueNames;
    }

    /**
     * Whether the type does not allow a change.
     *
     * @param restriction the change
     * @return true if not allowed
     */
    public boolean isRestrictedBy( @Nonnull GroupTypeRestrictions restriction )
    {
        // With no restrictions given, this always returns false.
        return restrictions.contains( restriction );
    }
}
