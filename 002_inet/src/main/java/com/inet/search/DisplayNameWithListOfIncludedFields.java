package com.inet.search;

import java.util.List;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * A display name of a search result and the fields whose values it shows.
 */
@InternalApi
public class DisplayNameWithListOfIncludedFields
{
    @Nonnull
    private final String name;

    @Nonnull
    private final List<String> includedFields;

    /**
     * Creates the name.
     *
     * @param name the display name
     * @param includedFields the keys of the fields shown in the name
     */
    public DisplayNameWithListOfIncludedFields( @Nonnull String name, @Nonnull List<String> includedFields )
    {
        this.name = name;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getIncludedFields().
        this.includedFields = includedFields;
    }

    /**
     * Returns the display name.
     *
     * @return the name
     */
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * Returns the keys of the fields shown in the name.
     *
     * @return the keys
     */
    @Nonnull
    public List<String> getIncludedFields()
    {
        return includedFields;
    }
}
