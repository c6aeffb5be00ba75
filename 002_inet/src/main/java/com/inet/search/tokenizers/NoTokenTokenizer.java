package com.inet.search.tokenizers;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * A tokenizer that keeps the whole value as one token.
 */
@InternalApi
public class NoTokenTokenizer implements SearchTokenizer
{
    @Override
    @Nonnull
    public Set<String> tokens( @Nullable Object value, int type )
    {
        // The type is ignored, and the value's toString() is used as it is, untrimmed and in its
        // own case.
        return value == null ? Collections.emptySet() : Collections.singleton( value.toString() );
    }
}
