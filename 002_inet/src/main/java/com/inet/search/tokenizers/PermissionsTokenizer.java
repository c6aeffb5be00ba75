/*
 * Turns a value into index tokens: each non-null element of a collection gives its string form,
 * any other non-null value gives one such token, and null gives none.
 */
package com.inet.search.tokenizers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * A tokenizer for a collection of permissions: each permission is one token, its key.
 */
@InternalApi
public class PermissionsTokenizer implements SearchTokenizer
{
    @Override
    @Nonnull
    public Set<String> tokens( @Nullable Object value, int type )
    {
        if( value == null )
        {
            return Collections.emptySet();
        }
        if( !( value instanceof Collection ) )
        {
            return Collections.singleton( value.toString() );
        }
        // A HashSet merges equal strings, so a repeated permission yields one token and element
        // order is lost.
        Set<String> result = new HashSet<>();
        for( Object permission : (Collection<?>)value )
        {
            if( permission != null )
            {
                result.add( permission.toString() );
            }
        }
        return result;
    }
}
