package com.inet.lib.markdown;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * A token with a text: plain text, or the text of another type, like the language of a code block
 * or the number of an ordered list.
 */
@InternalApi
public class TextMarkDownToken implements MarkDownToken
{
    @Nonnull
    private final String text;

    @Nonnull
    private final MarkDownTokenType type;

    /**
     * Creates a text token.
     *
     * @param text the text
     */
    public TextMarkDownToken( @Nonnull String text )
    {
        // Plain text always has the Text type.
        this( text, MarkDownTokenType.Text );
    }

    /**
     * Creates a token of a type with a text.
     *
     * @param text the text
     * @param type the type
     */
    public TextMarkDownToken( @Nonnull String text, @Nonnull MarkDownTokenType type )
    {
        this.text = text;
        this.type = type;
    }

    @Override
    @Nonnull
    public MarkDownTokenType getType()
    {
        return type;
    }

    @Override
    @Nonnull
    public String getReplaceText()
    {
        // For types other than Text, this holds the extra value, like a code language or a list
        // start such as "3.", and not a Markdown marker.
        return text;
    }

    @Override
    public String toString()
    {
        // Only the text, so printed token lists show the content.
        return text;
    }
}
