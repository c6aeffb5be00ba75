package com.inet.search;

import java.util.List;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * Creates the lines that show a search result below its display name.
 */
@InternalApi
public interface ResultLineFactory
{
    /**
     * Creates the lines of a result.
     *
     * @param entry the result with its cached values and the key of the field for the second line
     * @return the lines, may be empty
     */
    @Nonnull
    List<String> createResultLines( @Nonnull SearchResultEntry<?> entry );
}
