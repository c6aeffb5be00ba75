package com.inet.usersandgroups.api.user;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemorySize;
import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserField;

/**
 * The values of the fields of a user account. Fields are told apart by their keys.
 */
@InternalApi
public class MutableUserData implements MemorySize
{
    /**
     * Both maps are keyed by the field key, so two field objects with the same key replace each
     * other. Linked maps keep the order of the first put for getIncludedFields and for copies.
     */
    private final Map<String, UserField<?>> fields = new LinkedHashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Creates data with all given fields: each field gets the given value if it is valid, else its
     * default value.
     *
     * @param id the id of the account, for the log of invalid values
     * @param allFields the fields
     * @param validFields the values read for the fields
     * @return the data
     */
    @Nonnull
    public static MutableUserData createAndFillWithValidValues( GUID id, @Nonnull List<UserField<Object>> allFields,
                                                                @Nonnull Map<UserField<Object>, Object> validFields )
    {
        MutableUserData data = new MutableUserData();
        for( UserField<Object> field : allFields )
        {
            // Only values read for the field are checked by getValidOrDefaultValue, even a read
            // null. A field with nothing read gets its default without a check.
            Object value = validFields.containsKey( field ) ? field.getValidOrDefaultValue( validFields.get( field ), id ) : field.getDefaultValue();
            data.put( field, value );
        }
        return data;
    }

    /**
     * Sets the value of a field.
     *
     * @param field the field
     * @param value the value, may be null
     * @param <V> the type of the value
     */
    public <V> void put( @Nonnull UserField<V> field, @Nullable V value )
    {
        // Both maps are written together so they always hold the same keys. A second put with the
        // same key replaces field and value but keeps the old position.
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
    public Object get( @Nonnull UserField<?> field )
    {
        return values.get( field.getKey() );
    }

    /**
     * Whether a value of the field is set, also null.
     *
     * @param field the field
     * @return true if set
     */
    public boolean containsField( @Nonnull UserField<?> field )
    {
        return values.containsKey( field.getKey() );
    }

    /**
     * Returns the fields that are set.
     *
     * @param <F> the type of the fields
     * @return the fields
     */
    @SuppressWarnings( "unchecked" )
    @Nonnull
    public <F extends UserField<?>> Set<F> getIncludedFields()
    {
        // A new set, so changes by the caller do not reach this data.
        return (Set<F>)new LinkedHashSet<>( fields.values() );
    }

    /**
     * Returns a copy.
     *
     * @return the copy
     */
    @Nonnull
    public MutableUserData copy()
    {
        MutableUserData copy = new MutableUserData();
        // Shallow copy: the value objects are shared with the copy.
        copy.fields.putAll( fields );
        copy.values.putAll( values );
        return copy;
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
    public MutableUserData copyWithSpecifiedFieldsOnly( @Nonnull Collection<? extends UserField> allowedFields, boolean fillMissing )
    {
        MutableUserData copy = new MutableUserData();
        for( UserField field : allowedFields )
        {
            String key = field.getKey();
            // containsKey rather than a null check, so a stored null is kept and not replaced by
            // the default. Keys not in allowedFields are dropped.
            if( values.containsKey( key ) )
            {
                copy.put( field, values.get( key ) );
            }
            else if( fillMissing )
            {
                copy.put( field, field.getDefaultValue() );
            }
        }
        return copy;
    }

    @Override
    public long getSizeInMemory()
    {
        // Estimate: 64 for the object plus 16 per entry plus the size of the value. Two values of
        // size 24 and 40 give 64 + 40 + 56 = 160. Keys and field objects are not counted.
        long size = 64;
        for( Object value : values.values() )
        {
            size += 16 + MemorySize.getSizeOfObject( value );
        }
        return size;
    }
}
