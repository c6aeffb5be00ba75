package com.inet.lib.markdown;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * A hyperlink or an image with its URL, its title and, for an image, its alternative text. The
 * text of the token is the URL.
 */
@InternalApi
public class LinkMarkDownToken extends TextMarkDownToken
{
    /**
     * Null when the link has no quoted title after the URL.
     */
    @Nullable
    private final String title;

    @Nonnull
    private final String alt;

    /**
     * Creates the token.
     *
     * @param url the URL
     * @param type {@link MarkDownTokenType#Hyperlink} or {@link MarkDownTokenType#Image}
     * @param title the title, may be null
     * @param alt the alternative text of an image
     */
    public LinkMarkDownToken( @Nonnull String url, @Nonnull MarkDownTokenType type, @Nullable String title, @Nonnull String alt )
    {
        // The URL is the token text, so getReplaceText returns the URL.
        super( url, type );
        this.title = title;
        // Hyperlinks get an empty alternative text. For images it is the raw bracket text.
        this.alt = alt;
    }

    /**
     * Returns the title.
     *
     * @return the title or null
     */
    @Nullable
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the alternative text of an image.
     *
     * @return the text
     */
    @Nonnull
    public String getAlt()
    {
        return alt;
    }
}
