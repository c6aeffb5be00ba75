package com.inet.usersandgroups.api.groups;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies a group by its name and its type. Names compare without regard to case.
 */
public class UserGroupKey
{
    @Nonnull
    private final String name;

    @Nonnull
    private final GroupType type;

    private UserGroupKey( @Nonnull String name, @Nonnull GroupType type )
    {
        this.name = Objects.requireNonNull( name );
        this.type = Objects.requireNonNull( type );
    }

    /**
     * Returns the key of a group.
     *
     * @param name the name of the group
     * @param type the type of the group
     * @return the key
     */
    @Nonnull
    public static UserGroupKey of( @Nonnull String name, @Nonnull GroupType type )
    {
        return new UserGroupKey( name, type );
    }

    /**
     * Checks whether a name can be the name of a group: not empty and without leading or trailing
     * spaces.
     *
     * @param name the name
     * @return true if valid
     */
    public static boolean isValidGroupName( @Nullable String name )
    {
        // trim also strips tabs and line breaks, so "a b" is valid, while " a" and "a\t" are not.
        return name != null && !name.isEmpty() && name.equals( name.trim() );
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * Returns the type.
     *
     * @return the type
     */
    @Nonnull
    public GroupType getType()
    {
        return type;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof UserGroupKey ) )
        {
            return false;
        }
        UserGroupKey other = (UserGroupKey)obj;
        // "Sales" and "SALES" of the same type are equal; the same name under two different types
        // is not.
        return type.equals( other.type ) && name.equalsIgnoreCase( other.name );
    }

    @Override
    public int hashCode()
    {
        // The name is lowercased with Locale.ROOT so that the hash does not depend on the default
        // locale; names that differ only in case hash alike.
        return type.hashCode() * 31 + name.toLowerCase( Locale.ROOT ).hashCode();
    }

    @Override
    public String toString()
    {
        return type.getName() + ":" + name;
    }
}
