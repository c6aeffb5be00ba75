/*
 * Token for a markdown image. It holds the link target and the alt text, rebuilds the ![alt](link)
 * source form as replace text, and reports the link from toString.
 */
package com.inet.lib.markdown;

import javax.annotation.Nonnull;

public class ImageMarkDownToken implements MarkDownToken {

    private String hyperlink;

    private String displayName;

    public ImageMarkDownToken(String hyperlink, String displayName)
    {
        this.hyperlink = hyperlink;
        this.displayName = displayName;
    }

    @Override
    public @Nonnull MarkDownTokenType getType()
    {
        return MarkDownTokenType.Image;
    }

    @Override
    public @Nonnull String getReplaceText()
    {
        // Rebuilds the source syntax, so an image token turned back into text keeps its original
        // markdown form.
        return "![" + displayName + "](" + hyperlink + ")";
    }

    public String getAlt()
    {
        return displayName;
    }

    @Override
    public String toString()
    {
        return hyperlink;
    }
}
