package com.inet.lib.markdown;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * Token for the tokenizer, that will replace the text with html tags.
 */
@InternalApi
public enum MarkDownTokenType implements MarkDownToken
{
    /**
     * Text
     */
    Text,

    /**
     * Hyperlink href
     */
    Hyperlink,

    /**
     * Hyperlink href close
     */
    HyperlinkClose,

    /**
     * Image
     */
    Image,

    /**
     * Italic
     */
    Italic( "*" ),

    /**
     * Italic close
     */
    ItalicClose,

    /**
     * Bold
     */
    Bold( "**" ),

    /**
     * Bold close
     */
    BoldClose,

    /**
     * Underline
     */
    Underline( "__" ),

    /**
     * Underline close
     */
    UnderlineClose,

    /**
     * Strikethrough
     */
    Strikethrough( "~~" ),

    /**
     * Strikethrough close
     */
    StrikethroughClose,

    /**
     * Hard Break
     */
    HardBreak( "\n" ),

    /**
     * A line break of the old single pass tokenizer.
     */
    Newline( "\n" ),

    /**
     * SoftBreak, a single new line.
     */
    SoftBreak( "\n" ),

    /**
     * Paragraph
     */
    Paragraph,

    /**
     * Paragraph close
     */
    ParagraphClose,

    /**
     * Heading1
     */
    Heading1( "#" ),

    /**
     * Heading2
     */
    Heading2( "##" ),

    /**
     * Heading3
     */
    Heading3( "###" ),

    /**
     * Heading4
     */
    Heading4( "####" ),

    /**
     * Heading5
     */
    Heading5( "#####" ),

    /**
     * Heading6
     */
    Heading6( "######" ),

    /**
     * Heading1 close
     */
    Heading1Close,

    /**
     * Heading2 close
     */
    Heading2Close,

    /**
     * Heading3 close
     */
    Heading3Close,

    /**
     * Heading4 close
     */
    Heading4Close,

    /**
     * Heading5 close
     */
    Heading5Close,

    /**
     * Heading6 close
     */
    Heading6Close,

    /**
     * Code
     */
    Code( "`" ),

    /**
     * Code close
     */
    CodeClose,

    /**
     * PreCode
     */
    PreCode( "```" ),

    /**
     * PreCode close
     */
    PreCodeClose,

    /**
     * Indented Block
     */
    IndentedBlock( "    " ),

    /**
     * Blockquote
     */
    Blockquote( ">" ),

    /**
     * Blockquote close
     */
    BlockquoteClose,

    /**
     * BulletList
     */
    BulletList( "-" ),

    /**
     * BulletList close
     */
    BulletListClose,

    /**
     * OrderedList
     */
    OrderedList,

    /**
     * OrderedList close
     */
    OrderedListClose,

    /**
     * ListItem
     */
    ListItem,

    /**
     * ListItem close
     */
    ListItemClose,

    /**
     * HR
     */
    HR( "---" ),

    /**
     * Table
     */
    Table,

    /**
     * Table close
     */
    TableClose,

    /**
     * Thead
     */
    Thead,

    /**
     * Thead close
     */
    TheadClose,

    /**
     * Tbody
     */
    Tbody,

    /**
     * Tbody close
     */
    TbodyClose,

    /**
     * Tr
     */
    Tr,

    /**
     * Tr close
     */
    TrClose,

    /**
     * Th
     */
    Th,

    /**
     * Th close
     */
    ThClose,

    /**
     * Td
     */
    Td,

    /**
     * Td close
     */
    TdClose,

    /**
     * Token type for extensions.
     */
    Extension1,

    /**
     * Token type for extensions.
     */
    Extension2,

    /**
     * Token type for extensions.
     */
    Extension3;

    /**
     * Markdown marker for the type, or an empty string for types without a fixed marker.
     */
    private final String replaceText;

    private MarkDownTokenType()
    {
        // Types without a marker get an empty replace text, never null.
        this( "" );
    }

    private MarkDownTokenType( @Nonnull String replaceText )
    {
        this.replaceText = replaceText;
    }

    /**
     * @see com.inet.lib.markdown.MarkDownToken#getType()
     */
    @Override
    @Nonnull
    public MarkDownTokenType getType()
    {
        // Each constant is its own token, so plain tokens need no wrapper object; MarkDown2Html
        // relies on identity with these constants.
        return this;
    }

    /**
     * @see com.inet.lib.markdown.MarkDownToken#getReplaceText()
     */
    @Override
    @Nonnull
    public String getReplaceText()
    {
        return replaceText;
    }

}
