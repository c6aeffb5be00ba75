package com.inet.lib.markdown.parser;

import com.inet.error.ErrorCode;
import com.inet.lib.json.FastStringReader;
import com.inet.lib.markdown.MarkDownParserOptions;
import com.inet.lib.markdown.MarkDownToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A parser for parsing the Markdown syntax from an input reader into a sequence of {@link MarkDownToken}s.
 */
@SuppressWarnings("AccessOnlyInReader")
public class MarkDownParser extends MarkDownParserBase {

    private MarkDownReader reader;

    /**
     * Creates a new parser for parsing the specified string.
     *
     * @param content contains the Markdown syntax
     */
    public MarkDownParser( @Nonnull String content ){
        this( new FastStringReader( content ), new MarkDownParserOptions() );
    }

    /**
     * Creates a new parser for parsing the specified string.
     *
     * @param content contains the Markdown syntax
     * @param options the options to configure the parser
     */
    public MarkDownParser( @Nonnull String content, @Nonnull MarkDownParserOptions options ){
        this( new FastStringReader( content ), options );
    }

    /**
     * Creates a new parser for parsing the specified input reader.
     *
     * @param reader the reader to read the Markdown syntax from
     * @param options the options to configure the parser
     */
    public MarkDownParser( @Nonnull Reader reader, @Nonnull MarkDownParserOptions options ){
        super( options );
        // Wraps the given reader once; the parser reads from this wrapper, not from the raw
        // reader.
        this.reader = new MarkDownReader( reader );
    }

    /**
     * Parses the input with the options of this parser and returns the resulting tokens.
     *
     * @return the list of tokens
     */
    @Nonnull
    public List<MarkDownToken> tokenize(){
        final ArrayList<MarkDownToken> result = new ArrayList<>();
        // Passes false for closed, so the top-level blocks are tokenized as not closed.
        tokenizeTo( result, options, false );
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed ){
        try {
            // The whole input is parsed into blocks before any token is produced; a read failure
            // surfaces as an unchecked exception, not as a partial result.
            parse( reader );
            for( MarkDownBlock block : blocks ) {
                block.tokenizeTo( result, options, closed );
            }
        } catch( IOException ex ) {
            // Rethrows the IOException unchecked so tokenize() and tokenizeTo() need no throws
            // clause.
            throw ErrorCode.throwAny( ex );
        }
    }
}
