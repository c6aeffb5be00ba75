package com.inet.usersandgroups.api.groups;

import java.util.Objects;

import javax.annotation.Nonnull;

import com.inet.annotations.JsonData;

/**
 * The type of a user group, like the groups of administrators or the groups of an authentication
 * system. Types are equal if their names are equal.
 */
@JsonData
public class GroupType
{
    @Nonnull
    private final String name;

    /**
     * Creates a type.
     *
     * @param name the unique name of the type
     */
    public GroupType( @Nonnull String name )
    {
        // A null name fails here rather than later in equals or hashCode.
        this.name = Objects.requireNonNull( name );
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

    @Override
    public boolean equals( Object obj )
    {
        // Equality is by name only and is case-sensitive, so "a" and "A" are different types.
        return obj instanceof GroupType && name.equals( ( (GroupType)obj ).name );
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
