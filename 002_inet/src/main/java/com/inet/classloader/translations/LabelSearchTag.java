package com.inet.classloader.translations;

import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tokenizer of the labels of the translations. It ignores HTML tags and the placeholders of the message format.
 */
class LabelSearchTag extends TextSearchTokenizer
{
    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Set<String> tokens( @Nullable Object value, int type )
    {
        if( value == null )
        {
            return super.tokens( null, type );
        }
        // Tags and placeholders such as "{0}" or "{1,number}" become spaces, so the words on both
        // sides stay separate tokens.
        String text = value.toString().replaceAll( "<[^>]*>", " " ).replaceAll( "\\{\\d+[^}]*\\}", " " );
        return super.tokens( text, type );
    }
}
