package com.inet.search.command;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

/**
 * An expression whose results are removed from the results found so far.
 */
@InternalApi
public class SubtractSearchExpression implements SearchExpression
{
    @Nonnull
    private final SearchExpression right;

    /**
     * Creates the expression.
     *
     * @param right the expression whose results are removed
     */
    public SubtractSearchExpression( @Nonnull SearchExpression right )
    {
        // The expression is kept as passed, not copied.
        this.right = right;
    }

    /**
     * Returns the expression whose results are removed.
     *
     * @return the expression
     */
    @Nonnull
    public SearchExpression getRight()
    {
        return right;
    }

    @Override
    @Nonnull
    public Type getType()
    {
        return Type.Subtract;
    }

    @Override
    public boolean isEmpty()
    {
        // Never empty, even if the removed expression is empty.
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
