package com.inet.search.command;

import java.util.Collection;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

/**
 * An expression that matches a set of ids that were found before.
 */
@InternalApi
public class PrefilteredSearchExpression implements SearchExpression
{
    @Nonnull
    private final Collection<?> ids;

    /**
     * Creates the expression.
     *
     * @param ids the ids
     */
    public PrefilteredSearchExpression( @Nonnull Collection<?> ids )
    {
        // The collection is kept as passed, not copied, so later changes to it change what this
        // expression matches.
        this.ids = ids;
    }

    /**
     * Returns the ids.
     *
     * @return the ids
     */
    @Nonnull
    public Collection<?> getIDs()
    {
        return ids;
    }

    @Override
    @Nonnull
    public Type getType()
    {
        return Type.Pre;
    }

    @Override
    public boolean isEmpty()
    {
        // Never empty, even for an empty collection of ids.
        return false;
    }

    /**
     * This expression has no text form.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public void toPhrase( @Nonnull StringBuilder phrase, @Nonnull IndexSearchEngine<?> engine, boolean toGenericLocale )
    {
        // A command that holds this expression cannot be written as a phrase, so writing one
        // always fails here.
        throw new UnsupportedOperationException( getType().toString() );
    }
}
