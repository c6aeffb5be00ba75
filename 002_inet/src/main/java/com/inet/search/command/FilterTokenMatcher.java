package com.inet.search.command;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface that is used to create a search filter.
 * 
 * @param <ID> the id type
 *
 */
public interface FilterTokenMatcher<ID> extends TokenMatcher<ID> {

    /**
     * Filter matchers only narrow the result through a Predicate and never add a search
     * expression.
     */
    @Override
    @Nonnull
    default Type getType() {
        return Type.Filter;
    }

    /**
     * Create a search filter for the input.
     * 
     * @param searchPhrase the input
     * @return the filter or null to skip it
     */
    @Nullable
    Predicate<ID> createSearchFilter(@Nonnull String searchPhrase);

}
