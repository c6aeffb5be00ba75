package com.inet.search.command;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

/**
 * A list of expressions of which all must match.
 */
@InternalApi
public class AndSearchExpression extends ArrayList<SearchExpression> implements SearchExpression
{
    private static final long serialVersionUID = 1L;

    /**
     * isEmpty() comes from ArrayList, so an AND with no parts counts as an expression that
     * restricts nothing.
     */
    @Override
    @Nonnull
    public Type getType()
    {
        return Type.And;
    }

    /**
     * Writes the expressions separated by spaces.
     */
    @Override
    public void toPhrase( @Nonnull StringBuilder phrase, @Nonnull IndexSearchEngine<?> engine, boolean toGenericLocale )
    {
        // The parts are separated only by single spaces; an empty list writes nothing.
        for( int i = 0; i < size(); i++ )
        {
            if( i > 0 )
            {
                phrase.append( " " );
            }
            get( i ).toPhrase( phrase, engine, toGenericLocale );
        }
    }

    /**
     * Copies the list; the expressions are shared.
     */
    @Override
    public AndSearchExpression clone()
    {
        // Adding or removing parts of the copy leaves the original list unchanged.
        return (AndSearchExpression)super.clone();
    }
}
