package com.inet.search;

import com.inet.annotations.InternalApi;
import com.inet.lib.i18n.DisplayableKey;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal API: A suggestion value for client side value completion when editing the query for search.
 *
 */
@InternalApi
public class SuggestedValue implements DisplayableKey<String>, Comparable<SuggestedValue>
{

    /**
     * If the type is {@link SuggestedValueType#FIELD}, then the key contains the tag with a prefix 'field:' and a
     * suffix ':', in other cases the value with a prefix 'value:'.
     */
    @Nonnull
    private String key;

    @Nonnull
    private String displayName;

    @Nonnull
    private SuggestedValueType type;

    @Nonnull
    private SearchDataType dataType;

    /**
     * Optional associated tag
     */
    private String tag;

    /**
     * Type of a suggestion value.
     *
     */
    public enum SuggestedValueType
    {
        /**
         * Suggested value is a tag.
         */
        FIELD,

        /**
         * Suggested value is a tag and a value for the tag
         */
        FIELDVALUE,

        /**
         * Suggested value is a value for any tag
         */
        VALUE;
    }

    /**
     * @param displayName the display name
     * @param type the type
     * @param dataType the data type
     * @param tag the tag for a FIELDVALUE
     */
    public SuggestedValue( @Nonnull String displayName, @Nonnull SuggestedValueType type, @Nonnull SearchDataType dataType, String tag )
    {
        this( displayName, displayName, type, dataType, tag );
    }

    /**
     * @param displayName the display name
     * @param key the value
     * @param type the type
     * @param dataType the data type
     * @param tag key of the optional tag for this value
     */
    public SuggestedValue( @Nonnull String displayName, @Nonnull String key, @Nonnull SuggestedValueType type, @Nonnull SearchDataType dataType,
            String tag )
    {
        this.type = Objects.requireNonNull( type );
        this.displayName = Objects.requireNonNull( displayName );
        // FIELD keys become "field:" + key + ":" and all other types "value:" + key. For example,
        // a FIELD with key "name" gets the key "field:name:".
        this.key = type == SuggestedValueType.FIELD ? ( "field:" + key + ":" ) : ( "value:" + key );
        this.dataType = Objects.requireNonNull( dataType );
        this.tag = tag;
    }

    /**
     * @return the type
     */
    @Nonnull
    public SuggestedValueType getType()
    {
        return type;
    }

    /**
     * @return the dataType
     */
    @Nonnull
    public SearchDataType getDataType()
    {
        return dataType;
    }

    /**
     * @return the field
     * @deprecated replace by {@link #getType()}
     */
    @Deprecated( forRemoval = true )
    public boolean isField()
    {
        // This derives the result from the key prefix that the constructor adds for FIELD only.
        return this.key.startsWith( "field:" );
    }

    @Override
    @Nonnull
    public String getKey()
    {
        return key;
    }

    @Override
    @Nonnull
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return the tag for this value. If type {@link #getType()} is a {@link SuggestedValueType#VALUE}, this value can
     *         be null
     */
    @Nullable
    public String getTag()
    {
        return tag;
    }

    @Override
    public int compareTo( SuggestedValue o )
    {
        // The order is by enum declaration first (FIELD, FIELDVALUE, VALUE) and then by key,
        // ignoring case. Equals is case-sensitive, so two keys differing only in case compare as 0
        // yet are not equal.
        int i = type.compareTo( o.type );
        if( i == 0 )
        {
            i = this.key.compareToIgnoreCase( o.key );
        }
        return i;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the same fields as equals, type and key. The display name, data type and
        // tag are ignored.
        return type.hashCode() + key.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        SuggestedValue other = (SuggestedValue)obj;
        return Objects.equals( type, other.type ) && Objects.equals( key, other.key );
    }

}
