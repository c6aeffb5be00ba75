package com.inet.search.tokenizers;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * Splits the value of a search tag into the tokens that are indexed and searched.
 */
@InternalApi
@FunctionalInterface
public interface SearchTokenizer
{
    /**
     * Returns the tokens of a value.
     *
     * @param value the value, may be null
     * @param type the mode bit mask: 1 for the tokens of a search phrase, 2 for the starts of names, 3
     *            for the tokens of the index
     * @return the tokens, empty for null
     */
    @Nonnull
    Set<String> tokens( @Nullable Object value, int type );
}
