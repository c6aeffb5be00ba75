package com.inet.usersandgroups.api.groups;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.usersandgroups.api.UserGroupField;

/**
 * The values of the fields of a user group. Fields are told apart by their keys.
 */
public class MutableUserGroupData
{
    private final Map<String, UserGroupField<?>> fields = new LinkedHashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Sets the value of a field.
     *
     * @param field the field
     * @param value the value, may be null
     * @param <V> the type of the value
     */
    public <V> void put( @Nonnull UserGroupField<V> field, @Nullable V value )
    {
        // The field and its value are stored under the same key. A second field with an equal key
        // replaces both, and the entry keeps its first position in the order.
        fields.put( field.getKey(), field );
        values.put( field.getKey(), value );
    }

    /**
     * Returns the value of a field.
     *
     * @param field the field
     * @return the value, null if not set
     */
    @Nullable
    public Object get( @Nonnull UserGroupField<?> field )
    {
        // Returns null both for a field that is not set and for one set to null; containsField
        // tells the two apart.
        return values.get( field.getKey() );
    }

    /**
     * Whether a value of the field is set, also null.
     *
     * @param field the field
     * @return true if set
     */
    public boolean containsField( @Nonnull UserGroupField<?> field )
    {
        return values.containsKey( field.getKey() );
    }

    /**
     * Whether no field is set.
     *
     * @return true if empty
     */
    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    /**
     * Returns the fields that are set.
     *
     * @param <F> the type of the fields
     * @return the fields
     */
    @SuppressWarnings( "unchecked" )
    @Nonnull
    public <F extends UserGroupField<?>> Set<F> getIncludedFields()
    {
        // The set is a new copy in insertion order, so the caller can change it freely. The cast
        // is unchecked, so F must match the fields actually put.
        return (Set<F>)new java.util.LinkedHashSet<>( fields.values() );
    }

    /**
     * Returns a copy with the values of the given fields only.
     *
     * @param allowedFields the fields to keep
     * @param fillMissing true to set the fields without a value to their default value
     * @return the copy
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    @Nonnull
    public MutableUserGroupData copyWithSpecifiedFieldsOnly( @Nonnull Collection<? extends UserGroupField> allowedFields, boolean fillMissing )
    {
        MutableUserGroupData copy = new MutableUserGroupData();
        // The copy follows the order of allowedFields. Values are stored as they are, not through
        // the field.
        for( UserGroupField field : allowedFields )
        {
            String key = field.getKey();
            if( values.containsKey( key ) )
            {
                // A value that was explicitly set to null stays null even when fillMissing is
                // true.
                copy.put( field, values.get( key ) );
            }
            else if( fillMissing )
            {
                // Only keys that are absent get the default value, which may itself be null.
                copy.put( field, field.getDefaultValue() );
            }
        }
        return copy;
    }
}
