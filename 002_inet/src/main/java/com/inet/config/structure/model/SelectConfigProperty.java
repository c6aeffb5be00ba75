package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A property with a list of options to select from.
 */
@JsonData
public class SelectConfigProperty extends ConfigProperty
{
    /**
     * The list is kept by reference, not copied.
     */
    private final List<LocalizedKey> selectOptions;

    /**
     * @param sortid sort number
     * @param name internal name of the property
     * @param type the type of the property
     * @param label visible text
     * @param value the selected value
     * @param tooltip tooltip text
     * @param selectOptions the options
     */
    public SelectConfigProperty( int sortid, @Nonnull String name, @Nonnull String type, String label, String value, String tooltip,
                                 List<LocalizedKey> selectOptions )
    {
        // A select has no placeholder, so null is passed for it.
        super( sortid, name, type, label, value, tooltip, null );
        this.selectOptions = selectOptions;
    }
}
