package com.inet.search.command;

import java.text.Normalizer;
import java.util.Collection;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.index.IndexSearchEngine;

/**
 * A phrase searched in one tag or, without a tag, in all suggested tags: its tokens must all match,
 * or the whole phrase.
 */
@InternalApi
public class PhraseSearchExpression implements SearchExpression
{
    @Nullable
    private final String leftOperand;

    @Nonnull
    private final String phrase;

    @Nonnull
    private final Collection<String> tokens;

    /**
     * Creates the expression.
     *
     * @param leftOperand the key of the tag, null for all suggested tags
     * @param phrase the phrase as it was typed
     * @param tokens the tokens of the phrase
     */
    public PhraseSearchExpression( @Nullable String leftOperand, @Nonnull String phrase, @Nonnull Collection<String> tokens )
    {
        this.leftOperand = leftOperand;
        this.phrase = phrase;
        // The tokens are kept as passed, not copied.
        this.tokens = tokens;
    }

    /**
     * Normalizes a text for comparisons: lower case, without accents and with single spaces.
     *
     * @param text the text
     * @return the normalized text, empty for null
     */
    @Nonnull
    public static String normalize( @Nullable String text )
    {
        if( text == null )
        {
            return "";
        }
        // NFD splits an accented letter into its base letter and a non-spacing mark, which the
        // loop drops: "é" becomes "e".
        String decomposed = Normalizer.normalize( text, Normalizer.Form.NFD );
        StringBuilder builder = new StringBuilder( decomposed.length() );
        boolean space = false;
        for( int i = 0; i < decomposed.length(); i++ )
        {
            char c = decomposed.charAt( i );
            if( Character.getType( c ) == Character.NON_SPACING_MARK )
            {
                continue;
            }
            if( Character.isWhitespace( c ) )
            {
                // A space is only written before the next kept character, and only after some
                // text. Leading and trailing whitespace is therefore dropped and runs of
                // whitespace become one space: "  Café  Noir " gives "cafe noir".
                space = builder.length() > 0;
                continue;
            }
            if( space )
            {
                builder.append( ' ' );
                space = false;
            }
            builder.append( c );
        }
        // Locale.ROOT keeps the result independent of the default locale, which changes the lower
        // case of some letters such as "I" in Turkish.
        return builder.toString().toLowerCase( Locale.ROOT );
    }

    /**
     * Returns the key of the tag.
     *
     * @return the key, null for all suggested tags
     */
    @Nullable
    public String getLeftOperand()
    {
        return leftOperand;
    }

    /**
     * Returns the phrase as it was typed.
     *
     * @return the phrase
     */
    @Nonnull
    public String getPhrase()
    {
        return phrase;
    }

    /**
     * Returns the tokens of the phrase.
     *
     * @return the tokens
     */
    @Nonnull
    public Collection<String> getTokens()
    {
        return tokens;
    }

    @Override
    @Nonnull
    public Type getType()
    {
        return Type.Phrase;
    }

    @Override
    public boolean isEmpty()
    {
        // Never empty, even for an empty phrase.
        return false;
    }

    /**
     * Writes the phrase in quotes, after the name of its tag.
     */
    @Override
    public void toPhrase( @Nonnull StringBuilder phrase, @Nonnull IndexSearchEngine<?> engine, boolean toGenericLocale )
    {
        if( leftOperand != null )
        {
            // With the generic locale the key of the tag is written; otherwise its localized name,
            // which the engine must know.
            phrase.append( TextSearchCommandBuilder.normalizedTagDisplayName( toGenericLocale ? leftOperand : engine.getTag( leftOperand ).getDisplayName() ) );
            phrase.append( ':' );
        }
        // The phrase is quoted with double quotes unless it contains one; then single quotes are
        // used. For example, say "hi" is written as 'say "hi"'.
        char quote = this.phrase.indexOf( '"' ) < 0 ? '"' : '\'';
        phrase.append( quote ).append( this.phrase ).append( quote );
    }
}
