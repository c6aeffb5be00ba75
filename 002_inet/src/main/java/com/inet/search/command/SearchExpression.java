package com.inet.search.command;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

/**
 * An expression of a search command.
 */
@InternalApi
public interface SearchExpression
{
    /**
     * The kinds of expressions.
     */
    enum Type
    {
        /** All sub expressions must match. */
        And,
        /** One of the sub expressions must match. */
        Or,
        /** A phrase that is searched in one or all tags. */
        Phrase,
        /** A set of ids found before. */
        Pre,
        /** The results of the expression are removed. */
        Subtract,
        /** A condition on one tag. */
        Condition,
        /** A search of an extension. */
        Api
    }

    /**
     * Returns the kind of this expression.
     *
     * @return the kind
     */
    @Nonnull
    Type getType();

    /**
     * Whether the expression restricts nothing.
     *
     * @return true if empty
     */
    boolean isEmpty();

    /**
     * Writes the expression as text that the text search parser reads back.
     *
     * @param phrase the target
     * @param engine the engine that knows the tags
     * @param toGenericLocale true to write the keys of the tags instead of their localized names
     * @throws UnsupportedOperationException if the expression has no text form
     */
    void toPhrase( @Nonnull StringBuilder phrase, @Nonnull IndexSearchEngine<?> engine, boolean toGenericLocale );
}
