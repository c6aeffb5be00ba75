package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * A page of the configuration with property groups.
 */
@JsonData
public class ConfigCategory extends SortID
{
    /**
     * The key of the help page of this category. It is stored as given, without any check.
     */
    private final String helpKey;

    /**
     * @param sortId the sort number
     * @param key the internal name
     * @param label the visible text
     * @param helpKey the key of the help page of the category
     */
    public ConfigCategory( int sortId, @Nonnull String key, String label, String helpKey )
    {
        super( sortId, key, label );
        this.helpKey = helpKey;
    }
}
