package com.inet.search.tokenizers;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * A text tokenizer that adds no forms without umlauts or accents, so that the tokens of a search
 * stay as they were typed.
 */
@InternalApi
public class TextSearchTokenizerWithoutNormalize extends TextSearchTokenizer
{
    /**
     * The shared instance.
     */
    @Nonnull
    public static final TextSearchTokenizerWithoutNormalize DEFAULT = new TextSearchTokenizerWithoutNormalize();

    /**
     * Create a new tokenizer.
     */
    protected TextSearchTokenizerWithoutNormalize()
    {
        // empty constructor
    }

    /**
     * Trims the tokens and drops empty ones.
     */
    @Override
    @Nonnull
    protected Set<String> normalize( Set<String> result )
    {
        // Results go into a new set because trimming can make tokens equal, so "a " and "a" become
        // one token. The given set is not changed.
        Set<String> tokens = new HashSet<>();
        for( String token : result )
        {
            token = token.trim();
            // Tokens made only of whitespace are dropped.
            if( !token.isEmpty() )
            {
                tokens.add( token );
            }
        }
        return tokens;
    }
}
