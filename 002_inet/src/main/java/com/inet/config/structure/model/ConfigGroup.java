package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * A group of categories of the configuration, for example "System".
 */
@JsonData
public class ConfigGroup extends SortID
{
    /**
     * @param sortId the sort number
     * @param key the internal name
     * @param label the visible text
     */
    public ConfigGroup( int sortId, @Nonnull String key, String label )
    {
        // Only the key, label and sort number of SortID, so groups sort like every other element.
        super( sortId, key, label );
    }
}
