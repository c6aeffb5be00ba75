package com.inet.search.command;

import javax.annotation.Nonnull;

/**
 * Interface that is used to create a search expressions in a search command.
 * 
 * @param <ID> the id type
 *
 */
public interface ConditionTokenMatcher<ID> extends TokenMatcher<ID> {

    /**
     * Condition matchers turn their input into a SearchExpression through createSearchExpression.
     */
    @Override
    @Nonnull
    default Type getType() {
        return Type.Condition;
    }

    /**
     * Create a search expression for the input.
     * 
     * @param searchPhrase the input
     * @param inQuotes if true do not allow separators inside phrase.
     * @param toGenericLocale if true the search input is in generic locale and not current locale.
     * @return the expression
     */
    @Nonnull
    SearchExpression createSearchExpression(@Nonnull String searchPhrase, boolean inQuotes, boolean toGenericLocale);

    /**
     * @return true if this matcher should be used during simple search without a tag
     */
    default boolean isUsedForFreeSearch() {
        // Off by default; such matchers take part in tagged searches only.
        return false;
    }
}
