package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.Objects;

/**
 * A value with its text for the user, for example an option of a select.
 */
@JsonData
public class LocalizedKey
{
    private final String key;

    private final String label;

    /**
     * @param key the value
     * @param label the text for the user
     */
    public LocalizedKey( String key, String label )
    {
        this.key = key;
        this.label = label;
    }

    /**
     * @return the value
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the text for the user
     */
    @Override
    public String toString()
    {
        // Gives the label, so anything that shows this object as text shows the text for the user,
        // not the value.
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Objects.hash( key, label );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // Equal only if key and label both match, so two options with the same key but different
        // labels differ. This matches hashCode.
        return obj instanceof LocalizedKey && Objects.equals( key, ((LocalizedKey)obj).key ) && Objects.equals( label, ((LocalizedKey)obj).label );
    }
}
