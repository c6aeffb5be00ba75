package com.inet.lib.markdown;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * A token of parsed Markdown: a type and the Markdown text it stands for.
 */
@InternalApi
public interface MarkDownToken
{
    /**
     * Returns the type of the token.
     *
     * @return the type
     */
    @Nonnull
    MarkDownTokenType getType();

    /**
     * Returns the Markdown text of the token, like "**" for bold.
     *
     * @return the text, empty for types without a marker
     */
    @Nonnull
    String getReplaceText();
}
