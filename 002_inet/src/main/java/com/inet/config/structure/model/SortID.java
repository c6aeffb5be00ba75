package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * Base of the elements of the configuration structure: a key, a label and a sort number. Elements are sorted by the
 * sort number and then by the key.
 */
@JsonData
public class SortID implements Comparable<SortID>
{
    /**
     * Smaller numbers are shown first.
     */
    private final int    sortId;

    @Nonnull
    private final String key;

    private final String label;

    /**
     * @param sortId the sort number, the smaller it is the topper it will be shown
     * @param key the internal name
     * @param label the visible text
     */
    public SortID( int sortId, @Nonnull String key, String label )
    {
        this.sortId = sortId;
        this.key = key;
        this.label = label;
    }

    /**
     * @return the sort number
     */
    public int getSortId()
    {
        return sortId;
    }

    /**
     * @return the internal name
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * @return the visible text
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( SortID other )
    {
        // Integer.compare rather than subtraction, which could overflow for numbers far apart.
        int result = Integer.compare( sortId, other.sortId );
        // Ties on the sort number are broken by key, so the order is fixed. Example: (100,"a")
        // comes before (100,"b"), which comes before (200,"a").
        return result != 0 ? result : key.compareTo( other.key );
    }
}
