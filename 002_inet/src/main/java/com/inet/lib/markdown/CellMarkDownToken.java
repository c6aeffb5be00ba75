package com.inet.lib.markdown;

import javax.annotation.Nonnull;

/**
 * A token for a table cell with its alignment.
 */
public class CellMarkDownToken implements MarkDownToken
{

    /**
     * The align of a table cell.
     * 
     */
    public enum Align
    {
        /**
         * Default means no align attribute is written; the lower case names are written verbatim
         * as attribute values.
         */
        Default,
        left,
        center,
        right
    }

    @Nonnull
    private MarkDownTokenType type;

    @Nonnull
    private Align align;

    public CellMarkDownToken( @Nonnull MarkDownTokenType type, @Nonnull Align align )
    {
        this.type = type;
        this.align = align;
    }

    /**
     * @see com.inet.lib.markdown.MarkDownToken#getType()
     */
    @Override
    @Nonnull
    public MarkDownTokenType getType()
    {
        return type;
    }

    /**
     * @see com.inet.lib.markdown.MarkDownToken#getReplaceText()
     */
    @Override
    @Nonnull
    public String getReplaceText()
    {
        // Every cell uses the table separator as its replace text, whatever its alignment.
        return "| ";
    }

    /**
     * Get the align.
     * 
     * @return the align
     */
    @Nonnull
    public Align getAlign()
    {
        return align;
    }
}
