package com.inet.lib.markdown.parser;

import java.util.List;

import javax.annotation.Nonnull;

import com.inet.lib.markdown.MarkDownParserOptions;
import com.inet.lib.markdown.MarkDownToken;

/**
 * A block of a Markdown document, like a paragraph, a heading or a list, which writes its tokens.
 */
public abstract class MarkDownBlock
{
    /**
     * Writes the tokens of the block.
     *
     * @param result the target
     * @param options the options of the parser
     * @param closed true if the block stands in a tight list, so that paragraphs are written without
     *            paragraph tokens
     */
    public abstract void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed );
}
