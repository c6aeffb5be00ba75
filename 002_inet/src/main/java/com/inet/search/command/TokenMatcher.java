package com.inet.search.command;

import com.inet.search.index.SuggestedTag;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * A token matcher is a special search tag that is measchable by the search search phrase. Tags that are searchable must
 * also the {@link SuggestedTag}s, otherwise the user cannot see them.
 */
public interface TokenMatcher<ID> extends SuggestedTag
{

    /**
     * The role of the token.
     */
    enum Type {
        /**
         * The token represent an condition part.
         */
        Condition,
        /**
         * A filter that is not directly a condition. It is directly added to the command as filter and must
         * additionally specify a {@link FilterTokenMatcher#createDisplayValuesIterator(String, Predicate) iterator for
         * display values} to be useful for the user.
         */
        Filter,
    }

    /**
     * The role of the token.
     *
     * @return type of token.
     */
    @Nonnull
    Type getType();

    /** {@inheritDoc} */
    @Override
    default boolean isSuggestedTag()
    {
        // Token matchers are shown as suggestions unless an implementation overrides this.
        return true;
    }

    /**
     * By default a token matcher does not provide any display values.
     *
     * @param startsWith the prefix of the requested display values
     * @param filter a predicate that test if a value should result in an candidate, can be used for filtering
     * @return the always empty iterator
     */
    @Nonnull
    default Iterator<String> createDisplayValuesIterator( String startsWith, Predicate<ID> filter )
    {
        // Filter matchers should override this; otherwise the user gets no values to pick from.
        return Collections.emptyIterator();
    }

}
