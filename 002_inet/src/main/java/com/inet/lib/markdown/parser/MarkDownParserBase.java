/*
 * Turns Markdown text into a list of MarkDownToken values in two passes. parse reads every line,
 * and parseBlocks, with parseList and parseTable, groups the lines into block objects stored in
 * blocks; quotes and list items are parsed recursively into child blocks. When a block's
 * tokenizeTo runs, it adds its open and close type constants, which go into the token list
 * directly, and hands its text to an InlineParser that appends text, link, emphasis, code and
 * break tokens to the same list. parse has to run before the blocks are tokenized, and the closed
 * flag passed down decides whether paragraphs get paragraph tokens.
 */
package com.inet.lib.markdown.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.lib.json.FastStringReader;
import com.inet.lib.markdown.CellMarkDownToken;
import com.inet.lib.markdown.LinkMarkDownToken;
import com.inet.lib.markdown.MarkDownExtension;
import com.inet.lib.markdown.MarkDownParserOptions;
import com.inet.lib.markdown.MarkDownToken;
import com.inet.lib.markdown.MarkDownTokenType;
import com.inet.lib.markdown.TextMarkDownToken;

/**
 * Parses Markdown into blocks: paragraphs, ATX and setext headings, fenced and indented code,
 * thematic breaks, block quotes, bullet and ordered lists and pipe tables. The text of the blocks is
 * parsed for code spans, emphasis (*, **, __ for underline, ~~), links, images, automatic links and
 * line breaks when the blocks write their tokens.
 */
public abstract class MarkDownParserBase extends MarkDownBlock
{
    /**
     * ATX heading: group 1 holds the one to six hashes that set the level, group 2 the lazily
     * matched text, and a closing hash run after a space or tab is dropped, so "## Title ##" gives
     * level 2 and "Title". "#Title" does not match because a space or tab must follow the hashes;
     * a line of only hashes leaves group 2 null.
     */
    private static final Pattern HEADING = Pattern.compile( "^ {0,3}(#{1,6})(?:[ \\t]+(.*?))?(?:[ \\t]+#+)?[ \\t]*$" );

    /**
     * Fence of three or more backticks or tildes; group 2 is the first word after it, taken as the
     * language, so "```java run" gives "java" and the rest of the line is ignored.
     */
    private static final Pattern FENCE = Pattern.compile( "^ {0,3}(`{3,}|~{3,})\\s*([^`\\s]*).*$" );

    /**
     * Thematic break: three or more of the same marker among *, - and _, with optional spaces or
     * tabs between them, so "- - -" matches but "-*-" does not.
     */
    private static final Pattern HR = Pattern.compile( "^ {0,3}((\\*[ \\t]*){3,}|(-[ \\t]*){3,}|(_[ \\t]*){3,})$" );

    /**
     * Bullet item: group 1 is the indent of up to three spaces, group 2 the marker, group 3 the
     * spaces after it or the line end (so "-" alone is an empty item), group 4 the content. "-foo"
     * is no item because a space must follow the marker.
     */
    private static final Pattern BULLET = Pattern.compile( "^( {0,3})([-*+])( +|$)(.*)$" );

    /**
     * Ordered item: group 2 is the number of at most nine digits, so Integer.parseInt cannot
     * overflow (999999999 fits an int), group 3 the period or parenthesis, group 5 the content.
     */
    private static final Pattern ORDERED = Pattern.compile( "^( {0,3})(\\d{1,9})([.)])( +|$)(.*)$" );

    /**
     * Delimiter row of a pipe table: cells of dashes with optional colons for the alignment,
     * separated by pipes and with optional outer pipes, such as "|:--|--:|".
     */
    private static final Pattern TABLE_SEPARATOR = Pattern.compile( "^ {0,3}\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?\\s*$" );

    /**
     * Setext underline: a run of = for level 1 or of - for level 2; it is only tested on lines
     * that follow paragraph text.
     */
    private static final Pattern SETEXT = Pattern.compile( "^ {0,3}(=+|-+)\\s*$" );

    /**
     * The options of the parser.
     */
    @Nonnull
    protected final MarkDownParserOptions options;

    /**
     * The blocks found by {@link #parse(MarkDownReader)}.
     */
    @Nonnull
    protected final List<MarkDownBlock> blocks = new ArrayList<>();

    /**
     * Creates the parser.
     *
     * @param options the options
     */
    protected MarkDownParserBase( @Nonnull MarkDownParserOptions options )
    {
        this.options = options;
    }

    /**
     * Reads the whole text and parses it into blocks.
     *
     * @param reader the text
     * @throws IOException if reading fails
     */
    protected void parse( @Nonnull MarkDownReader reader ) throws IOException
    {
        // All lines are read up front because block parsing looks ahead: a table needs the next
        // line, and a list looks past blank lines to decide whether it goes on.
        List<String> lines = new ArrayList<>();
        String line;
        while( ( line = reader.readLine() ) != null )
        {
            lines.add( line );
        }
        // Blocks are appended, so a second call adds to the blocks of the first.
        blocks.addAll( parseBlocks( lines ) );
    }

    //------------------------------------------------------------- block parsing

    private static int indent( String line )
    {
        // Counts only leading spaces; a tab counts as nothing, so a tab-indented line is not taken
        // as indented code.
        int i = 0;
        while( i < line.length() && line.charAt( i ) == ' ' )
        {
            i++;
        }
        return i;
    }

    /**
     * Also true for lines holding only tabs or other control characters, since trim removes every
     * character up to the space.
     */
    private static boolean isBlank( String line )
    {
        return line.trim().isEmpty();
    }

    /**
     * Whether the line starts a block that ends a paragraph.
     */
    private static boolean startsBlock( String line )
    {
        // Decides whether a line interrupts a paragraph or the lazy continuation of a quote or
        // list item. A bullet line counts only if text follows the marker, so "- " does not
        // interrupt, while the ordered test keeps the number in the checked substring, so any
        // ordered item, even "1.", interrupts. Indented code and tables are not tested here, so
        // they cannot cut a paragraph short.
        return HEADING.matcher( line ).matches() || FENCE.matcher( line ).matches() || HR.matcher( line ).matches()
                        || line.trim().startsWith( ">" ) && indent( line ) < 4 || BULLET.matcher( line ).matches() && !isBlank( line.substring( indent( line ) + 1 ) )
                        || ORDERED.matcher( line ).matches() && !isBlank( line.substring( indent( line ) ) );
    }

    /**
     * Walks the lines once and takes the first kind that matches, in this order; the order settles
     * overlaps, e.g. "* * *" is a thematic break because HR is tested before the list patterns.
     * Each branch moves i past the lines it consumed.
     */
    private static List<MarkDownBlock> parseBlocks( List<String> lines )
    {
        List<MarkDownBlock> result = new ArrayList<>();
        int i = 0;
        int n = lines.size();
        while( i < n )
        {
            String line = lines.get( i );
            // Blank lines only separate blocks and produce nothing.
            if( isBlank( line ) )
            {
                i++;
                continue;
            }
            Matcher m;
            if( ( m = FENCE.matcher( line ) ).matches() )
            {
                // The fence text itself is kept so only a line starting with the same characters
                // closes it: "````" is not closed by "```", but "```" is closed by "````".
                String fence = m.group( 1 );
                String language = m.group( 2 );
                List<String> code = new ArrayList<>();
                i++;
                // Code lines are kept verbatim with their indentation and are never inline-parsed;
                // without a closing fence the block runs to the end of the input.
                while( i < n && !lines.get( i ).trim().startsWith( fence ) )
                {
                    code.add( lines.get( i ) );
                    i++;
                }
                // Steps over the closing fence; at the end of input this sets i to n + 1, which
                // still ends the outer loop.
                i++;
                result.add( new CodeBlock( language.isEmpty() ? null : language, code ) );
                continue;
            }
            // Indented code is only tested at the start of a block; inside a paragraph an indented
            // line is a continuation line.
            if( indent( line ) >= 4 )
            {
                List<String> code = new ArrayList<>();
                // Blank lines are taken in too, so code with empty lines stays one block.
                while( i < n && ( indent( lines.get( i ) ) >= 4 || isBlank( lines.get( i ) ) ) )
                {
                    String codeLine = lines.get( i );
                    // Removes the four leading spaces the check guaranteed; a blank line shorter
                    // than four characters becomes empty.
                    code.add( codeLine.length() >= 4 ? codeLine.substring( 4 ) : "" );
                    i++;
                }
                // Trailing blank lines taken in above are dropped, e.g. "    a", "", "    b", ""
                // gives the lines "a", "", "b".
                while( !code.isEmpty() && isBlank( code.get( code.size() - 1 ) ) )
                {
                    code.remove( code.size() - 1 );
                }
                result.add( new CodeBlock( null, code ) );
                continue;
            }
            if( ( m = HEADING.matcher( line ) ).matches() )
            {
                result.add( new HeadingBlock( m.group( 1 ).length(), m.group( 2 ) == null ? "" : m.group( 2 ) ) );
                i++;
                continue;
            }
            if( HR.matcher( line ).matches() )
            {
                result.add( new HrBlock() );
                i++;
                continue;
            }
            // A quote runs until a blank line; lines without ">" join it as lazy continuation
            // unless they start another block. Since a blank line ends it, the next ">" line
            // begins a new quote.
            if( line.trim().startsWith( ">" ) )
            {
                List<String> inner = new ArrayList<>();
                while( i < n && !isBlank( lines.get( i ) ) && ( lines.get( i ).trim().startsWith( ">" ) || !startsBlock( lines.get( i ) ) ) )
                {
                    // Trimming first lets the ">" be indented; then the marker and at most one
                    // following space are removed, so "> > x" leaves "> x", which becomes a nested
                    // quote.
                    String quoted = lines.get( i ).trim();
                    if( quoted.startsWith( ">" ) )
                    {
                        quoted = quoted.substring( 1 );
                        if( quoted.startsWith( " " ) )
                        {
                            quoted = quoted.substring( 1 );
                        }
                    }
                    inner.add( quoted );
                    i++;
                }
                // The stripped lines are parsed as a document of their own.
                result.add( new QuoteBlock( parseBlocks( inner ) ) );
                continue;
            }
            if( BULLET.matcher( line ).matches() || ORDERED.matcher( line ).matches() )
            {
                // parseList returns the index of the first line it did not take.
                i = parseList( lines, i, result );
                continue;
            }
            // A line with a pipe followed by a delimiter row starts a table. Because this is
            // tested before paragraphs, a block starting with "a | b" followed by "---" is a
            // table, not a setext heading.
            if( i + 1 < n && line.indexOf( '|' ) >= 0 && TABLE_SEPARATOR.matcher( lines.get( i + 1 ) ).matches() && lines.get( i + 1 ).indexOf( '-' ) >= 0 )
            {
                i = parseTable( lines, i, result );
                continue;
            }
            // paragraph
            List<String> text = new ArrayList<>();
            // The first line loses all leading whitespace, later lines only leading spaces.
            text.add( line.replaceAll( "^\\s+", "" ) );
            i++;
            int heading = 0;
            while( i < n && !isBlank( lines.get( i ) ) )
            {
                String next = lines.get( i );
                // Tested before startsBlock, so "---" below text makes a level-2 heading instead
                // of a thematic break; the underline is consumed and ends the paragraph. All
                // gathered lines form the heading text: "a", "b", "===" gives a level-1 heading
                // "a\nb".
                if( ( m = SETEXT.matcher( next ) ).matches() )
                {
                    heading = m.group( 1 ).charAt( 0 ) == '=' ? 1 : 2;
                    i++;
                    break;
                }
                if( startsBlock( next ) )
                {
                    break;
                }
                text.add( next.replaceAll( "^ +", "" ) );
                i++;
            }
            // Newlines are kept because the inline parser turns each one into a soft or hard
            // break; trim drops spaces at the end of the last line, so no hard break is made
            // there.
            String joined = String.join( "\n", text ).trim();
            result.add( heading > 0 ? new HeadingBlock( heading, joined ) : new ParagraphBlock( joined ) );
        }
        return result;
    }

    /**
     * Parses a list that starts at a line; returns the index of the line after it.
     */
    private static int parseList( List<String> lines, int i, List<MarkDownBlock> result )
    {
        // The kind of list comes from the first line: ordered if it matches ORDERED, else it is a
        // bullet line, which the caller checked. A bullet list keeps start 1.
        int n = lines.size();
        Matcher first = ORDERED.matcher( lines.get( i ) );
        boolean ordered = first.matches();
        int start = ordered ? Integer.parseInt( first.group( 2 ) ) : 1;
        ListBlock list = new ListBlock( ordered, start );
        // item holds the stripped lines of the current item and is null before the first one;
        // contentIndent is the column where its content starts; blankBefore records a blank line
        // seen since the item began.
        List<String> item = null;
        int contentIndent = 0;
        boolean blankBefore = false;
        while( i < n )
        {
            String line = lines.get( i );
            Matcher bullet = BULLET.matcher( line );
            Matcher number = ORDERED.matcher( line );
            // Only markers of the list's own kind are items, so an ordered list does not take "-"
            // lines; all three bullet characters match BULLET and stay in one list.
            boolean isItem = ordered ? number.matches() : bullet.matches();
            // A marker starts a new item only when it is less indented than the current content;
            // one at or beyond contentIndent goes into the item as content, which the recursive
            // parse reads as a nested list. Example: "- a" sets contentIndent 2, and "  - b",
            // indented 2, becomes the line "- b" of that item.
            if( isItem && ( item == null || indent( line ) < contentIndent ) )
            {
                if( item != null )
                {
                    // The finished item is parsed recursively; a blank line before this new marker
                    // makes the whole list loose.
                    list.items.add( parseBlocks( item ) );
                    list.loose |= blankBefore;
                }
                item = new ArrayList<>();
                String content = ordered ? number.group( 5 ) : bullet.group( 4 );
                // The content starts where the line minus its content ends: "1.  foo" gives 4 and
                // "- foo" gives 2; for an empty marker line such as "- " it is the line length.
                contentIndent = line.length() - content.length();
                if( content.length() > 0 && contentIndent > 0 && line.charAt( contentIndent - 1 ) != ' ' )
                {
                    contentIndent = line.length();
                }
                item.add( content );
                blankBefore = false;
                i++;
                continue;
            }
            if( isBlank( line ) )
            {
                // the list goes on if an indented line or another item follows
                int next = i + 1;
                // Skips the run of blank lines to find the next line with text.
                while( next < n && isBlank( lines.get( next ) ) )
                {
                    next++;
                }
                // Blank lines at the end of input are left out of the list, so they never make it
                // loose.
                if( next >= n )
                {
                    break;
                }
                String after = lines.get( next );
                boolean nextIsItem = ordered ? ORDERED.matcher( after ).matches() : BULLET.matcher( after ).matches();
                // A less indented line that is no item of this list ends it; the blank lines stay
                // unconsumed and parseBlocks skips them.
                if( indent( after ) < contentIndent && !nextIsItem )
                {
                    break;
                }
                // The empty line keeps the blank inside the item, so its recursive parse sees
                // separate paragraphs.
                item.add( "" );
                blankBefore = true;
                i++;
                continue;
            }
            // A line indented at least to the content belongs to the item; the indent check
            // guarantees the removed characters are spaces. After a blank line this makes the list
            // loose, as for a second paragraph in an item.
            if( indent( line ) >= contentIndent )
            {
                if( blankBefore )
                {
                    list.loose = true;
                }
                item.add( line.substring( contentIndent ) );
                i++;
                continue;
            }
            // blankBefore stays set until the next item starts, so after any blank line in the
            // item a less indented line ends the list instead. A line of the other list kind with
            // text starts a block here, so "1. a" followed by "- b" gives two lists.
            if( !blankBefore && !startsBlock( line ) )
            {
                // lazy continuation of the paragraph of the item
                item.add( line.trim() );
                i++;
                continue;
            }
            break;
        }
        // The last item is added without updating loose, so trailing blank lines do not make a
        // list loose.
        if( item != null )
        {
            list.items.add( parseBlocks( item ) );
        }
        result.add( list );
        // Each call consumes at least the first line, which the caller checked to be an item, so
        // parseBlocks always moves forward.
        return i;
    }

    /**
     * Parses a pipe table that starts at a line; returns the index of the line after it.
     */
    private static int parseTable( List<String> lines, int i, List<MarkDownBlock> result )
    {
        // The header sets the number of columns; when rows are written, extra cells are dropped
        // and missing ones are left empty.
        List<String> header = splitRow( lines.get( i ) );
        List<String> separators = splitRow( lines.get( i + 1 ) );
        CellMarkDownToken.Align[] aligns = new CellMarkDownToken.Align[header.size()];
        for( int c = 0; c < aligns.length; c++ )
        {
            // A missing delimiter cell gives Default alignment.
            String sep = c < separators.size() ? separators.get( c ).trim() : "";
            boolean left = sep.startsWith( ":" );
            boolean right = sep.endsWith( ":" );
            // ":-:" gives center, "-:" right, ":-" left and "-" Default.
            aligns[c] = left && right ? CellMarkDownToken.Align.center
                            : right ? CellMarkDownToken.Align.right : left ? CellMarkDownToken.Align.left : CellMarkDownToken.Align.Default;
        }
        TableBlock table = new TableBlock( header, aligns );
        // Steps over the header and the delimiter row.
        i += 2;
        // Body rows continue until a blank line or a line without a pipe.
        while( i < lines.size() && !isBlank( lines.get( i ) ) && lines.get( i ).indexOf( '|' ) >= 0 )
        {
            table.rows.add( splitRow( lines.get( i ) ) );
            i++;
        }
        result.add( table );
        return i;
    }

    /**
     * Splits a row at unescaped pipes after removing one outer pipe at each end; "\|" becomes a
     * literal pipe, so "| a | b\|c |" gives "a" and "b|c". Other backslashes stay for the inline
     * parser.
     */
    private static List<String> splitRow( String line )
    {
        String row = line.trim();
        if( row.startsWith( "|" ) )
        {
            row = row.substring( 1 );
        }
        // A final "\|" is an escaped pipe, not the row border, and is kept.
        if( row.endsWith( "|" ) && !row.endsWith( "\\|" ) )
        {
            row = row.substring( 0, row.length() - 1 );
        }
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        for( int c = 0; c < row.length(); c++ )
        {
            char ch = row.charAt( c );
            if( ch == '\\' && c + 1 < row.length() && row.charAt( c + 1 ) == '|' )
            {
                cell.append( '|' );
                c++;
            }
            else if( ch == '|' )
            {
                cells.add( cell.toString().trim() );
                cell.setLength( 0 );
            }
            else
            {
                cell.append( ch );
            }
        }
        // The text after the last pipe always becomes a cell, so a row without inner pipes gives
        // one cell.
        cells.add( cell.toString().trim() );
        return cells;
    }

    //------------------------------------------------------------- blocks

    /**
     * A paragraph.
     */
    private static class ParagraphBlock extends MarkDownBlock
    {
        private final String text;

        ParagraphBlock( String text )
        {
            this.text = text;
        }

        /**
         * In a tight list closed is true and the text is written without Paragraph and
         * ParagraphClose, so the item holds the inline tokens directly.
         */
        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            if( !closed )
            {
                result.add( MarkDownTokenType.Paragraph );
            }
            new InlineParser( text, options, result ).parse();
            if( !closed )
            {
                result.add( MarkDownTokenType.ParagraphClose );
            }
        }
    }

    /**
     * A heading.
     */
    private static class HeadingBlock extends MarkDownBlock
    {
        /**
         * Indexed by level minus one; levels come from one to six hashes or a setext underline (1
         * or 2), so the index stays within 0 to 5.
         */
        private static final MarkDownTokenType[] OPEN = { MarkDownTokenType.Heading1, MarkDownTokenType.Heading2, MarkDownTokenType.Heading3,
                        MarkDownTokenType.Heading4, MarkDownTokenType.Heading5, MarkDownTokenType.Heading6 };

        private static final MarkDownTokenType[] CLOSE = { MarkDownTokenType.Heading1Close, MarkDownTokenType.Heading2Close,
                        MarkDownTokenType.Heading3Close, MarkDownTokenType.Heading4Close, MarkDownTokenType.Heading5Close,
                        MarkDownTokenType.Heading6Close };

        private final int level;

        private final String text;

        HeadingBlock( int level, String text )
        {
            this.level = level;
            this.text = text;
        }

        /**
         * Headings ignore closed and always write their open and close tokens.
         */
        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            result.add( OPEN[level - 1] );
            new InlineParser( text, options, result ).parse();
            result.add( CLOSE[level - 1] );
        }
    }

    /**
     * A fenced or indented code block.
     */
    private static class CodeBlock extends MarkDownBlock
    {
        @Nullable
        private final String language;

        private final List<String> lines;

        CodeBlock( @Nullable String language, List<String> lines )
        {
            this.language = language;
            this.lines = lines;
        }

        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            // Without a language the type constant itself opens the block; with one, a PreCode
            // token carries the language as its text.
            result.add( language == null ? MarkDownTokenType.PreCode : new TextMarkDownToken( language, MarkDownTokenType.PreCode ) );
            // An empty block writes only the open and close tokens.
            if( !lines.isEmpty() )
            {
                result.add( new TextMarkDownToken( String.join( "\n", lines ) ) );
            }
            result.add( MarkDownTokenType.PreCodeClose );
        }
    }

    /**
     * A thematic break.
     */
    private static class HrBlock extends MarkDownBlock
    {
        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            result.add( MarkDownTokenType.HR );
        }
    }

    /**
     * A block quote.
     */
    private static class QuoteBlock extends MarkDownBlock
    {
        private final List<MarkDownBlock> children;

        QuoteBlock( List<MarkDownBlock> children )
        {
            this.children = children;
        }

        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            result.add( MarkDownTokenType.Blockquote );
            for( MarkDownBlock child : children )
            {
                // Children are always written with closed false, so paragraphs in a quote get
                // paragraph tokens even inside a tight list.
                child.tokenizeTo( result, options, false );
            }
            result.add( MarkDownTokenType.BlockquoteClose );
        }
    }

    /**
     * A bullet or ordered list.
     */
    private static class ListBlock extends MarkDownBlock
    {
        private final boolean ordered;

        private final int start;

        /**
         * Each item is the list of blocks parsed from its stripped lines.
         */
        private final List<List<MarkDownBlock>> items = new ArrayList<>();

        /**
         * Set by parseList when a blank line separates items or precedes content inside an item.
         */
        private boolean loose;

        ListBlock( boolean ordered, int start )
        {
            this.ordered = ordered;
            this.start = start;
        }

        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            if( ordered )
            {
                // A start other than 1 goes out as the text of the OrderedList token, like "3."
                // for a list starting with 3.
                result.add( start == 1 ? MarkDownTokenType.OrderedList : new TextMarkDownToken( start + ".", MarkDownTokenType.OrderedList ) );
            }
            else
            {
                result.add( MarkDownTokenType.BulletList );
            }
            for( List<MarkDownBlock> item : items )
            {
                result.add( MarkDownTokenType.ListItem );
                for( MarkDownBlock child : item )
                {
                    // A tight list passes closed true to every child; a nested list ignores the
                    // flag and uses its own loose.
                    child.tokenizeTo( result, options, !loose );
                }
                result.add( MarkDownTokenType.ListItemClose );
            }
            result.add( ordered ? MarkDownTokenType.OrderedListClose : MarkDownTokenType.BulletListClose );
        }
    }

    /**
     * A pipe table.
     */
    private static class TableBlock extends MarkDownBlock
    {
        private final List<String> header;

        /**
         * One entry per header cell; its length is the column count for every row.
         */
        private final CellMarkDownToken.Align[] aligns;

        private final List<List<String>> rows = new ArrayList<>();

        TableBlock( List<String> header, CellMarkDownToken.Align[] aligns )
        {
            this.header = header;
            this.aligns = aligns;
        }

        @Override
        public void tokenizeTo( @Nonnull List<MarkDownToken> result, @Nonnull MarkDownParserOptions options, boolean closed )
        {
            result.add( MarkDownTokenType.Table );
            result.add( MarkDownTokenType.Thead );
            writeRow( result, options, header, MarkDownTokenType.Th, MarkDownTokenType.ThClose );
            result.add( MarkDownTokenType.TheadClose );
            // Body tokens are only written when there are rows; the header is always written.
            if( !rows.isEmpty() )
            {
                result.add( MarkDownTokenType.Tbody );
                for( List<String> row : rows )
                {
                    writeRow( result, options, row, MarkDownTokenType.Td, MarkDownTokenType.TdClose );
                }
                result.add( MarkDownTokenType.TbodyClose );
            }
            result.add( MarkDownTokenType.TableClose );
        }

        /**
         * Writes exactly aligns.length cells: a cell the row lacks becomes an empty open and close
         * pair, and cells beyond the header width are dropped.
         */
        private void writeRow( List<MarkDownToken> result, MarkDownParserOptions options, List<String> cells, MarkDownTokenType open,
                               MarkDownTokenType close )
        {
            result.add( MarkDownTokenType.Tr );
            for( int c = 0; c < aligns.length; c++ )
            {
                result.add( new CellMarkDownToken( open, aligns[c] ) );
                if( c < cells.size() )
                {
                    new InlineParser( cells.get( c ), options, result ).parse();
                }
                result.add( close );
            }
            result.add( MarkDownTokenType.TrClose );
        }
    }

    //------------------------------------------------------------- inline parsing

    /**
     * Parses the text of a block into inline tokens.
     */
    private static class InlineParser
    {
        private final String text;

        private final MarkDownParserOptions options;

        private final List<MarkDownToken> result;

        /**
         * Ordinary characters gathered until another token is written; add flushes them first, so
         * text and markup keep their order.
         */
        private final StringBuilder pending = new StringBuilder();

        InlineParser( String text, MarkDownParserOptions options, List<MarkDownToken> result )
        {
            this.text = text;
            this.options = options;
            this.result = result;
        }

        /**
         * Parses the whole text, then writes the characters still pending.
         */
        void parse()
        {
            parseRange( 0, text.length() );
            flush();
        }

        private void flush()
        {
            if( pending.length() > 0 )
            {
                result.add( new TextMarkDownToken( pending.toString() ) );
                pending.setLength( 0 );
            }
        }

        /**
         * Every token goes through here so pending text is written before it; the extension gets
         * this method as its callback for the same reason.
         */
        private void add( MarkDownToken token )
        {
            flush();
            result.add( token );
        }

        /**
         * parseLink and parseEmphasis call this again for the text inside a link or emphasis,
         * sharing pending and result with the outer call.
         */
        private void parseRange( int from, int to )
        {
            MarkDownExtension extension = options.getExtension();
            // The reader holds only the text up to the range end; characters before the start are
            // read and thrown away to reach it.
            FastStringReader reader = new FastStringReader( text.substring( 0, to ) );
            for( int skip = 0; skip < from; skip++ )
            {
                reader.read();
            }
            int i;
            while( ( i = reader.getIndexPosition() ) < to )
            {
                int c = reader.read();
                // The extension gets the first chance at each character, with the reader so it may
                // consume more, and a flag that is true at the start of a line (index 0 or after a
                // newline); when it returns true nothing else is tried.
                if( extension != null && extension.read( c, reader, this::add, i == 0 || text.charAt( i - 1 ) == '\n' ) )
                {
                    continue;
                }
                // When parseAt recognised an element it returns a later index, and the reader is
                // read until its position reaches it.
                int next = parseAt( i, to );
                if( next > i )
                {
                    while( reader.getIndexPosition() < next )
                    {
                        reader.read();
                    }
                }
                else
                {
                    pending.append( (char)c );
                }
            }
        }

        /**
         * Parses an inline element at a position.
         *
         * @return the position after the element, or the given position if there is none
         */
        private int parseAt( int i, int to )
        {
            // Dispatches on the character at i and returns the index after a recognised element,
            // or i itself, which makes parseRange keep the character as text.
            char c = text.charAt( i );
            switch( c )
            {
                case '\\':
                    // A backslash before a newline is a hard break; before punctuation or a symbol
                    // it makes that character literal, so "\*" gives "*" without emphasis. Before
                    // a letter, digit or whitespace, or at the range end, the backslash stays
                    // text.
                    if( i + 1 < to )
                    {
                        char n = text.charAt( i + 1 );
                        if( n == '\n' )
                        {
                            add( MarkDownTokenType.HardBreak );
                            return i + 2;
                        }
                        if( !Character.isLetterOrDigit( n ) && !Character.isWhitespace( n ) )
                        {
                            pending.append( n );
                            return i + 2;
                        }
                    }
                    return i;
                case '\n':
                {
                    // Trailing spaces gathered before the newline are cut; two or more make a hard
                    // break, so "a  " and a newline give "a" and HardBreak, fewer a SoftBreak.
                    int end = pending.length();
                    while( end > 0 && pending.charAt( end - 1 ) == ' ' )
                    {
                        end--;
                    }
                    boolean hard = pending.length() - end >= 2;
                    pending.setLength( end );
                    add( hard ? MarkDownTokenType.HardBreak : MarkDownTokenType.SoftBreak );
                    return i + 1;
                }
                case '`':
                {
                    // A code span closes only with a backtick run of the same length; without one
                    // in the range the whole opening run is kept as text, so it cannot reopen at
                    // its second backtick.
                    int run = runLength( i, to, '`' );
                    int close = text.indexOf( repeat( '`', run ), i + run );
                    if( close < 0 || close + run > to )
                    {
                        pending.append( repeat( '`', run ) );
                        return i + run;
                    }
                    // Newlines become spaces, and one space at each end is removed when both exist
                    // and the code is longer than two characters: "`` `x` ``" gives "`x`". The
                    // content is not inline-parsed.
                    String code = text.substring( i + run, close ).replace( '\n', ' ' );
                    if( code.length() > 2 && code.startsWith( " " ) && code.endsWith( " " ) )
                    {
                        code = code.substring( 1, code.length() - 1 );
                    }
                    add( MarkDownTokenType.Code );
                    add( new TextMarkDownToken( code ) );
                    add( MarkDownTokenType.CodeClose );
                    return close + run;
                }
                case '!':
                    // An image needs '[' right after '!'; on failure parseLink returns the bracket
                    // index minus one, which is i, so the '!' stays text.
                    if( i + 1 < to && text.charAt( i + 1 ) == '[' )
                    {
                        return parseLink( i + 1, to, true );
                    }
                    return i;
                case '[':
                    return parseLink( i, to, false );
                case '<':
                {
                    // An angle-bracket link needs a scheme of a letter and 1 to 31 letters,
                    // digits, '+', '.' or '-', then a colon and no whitespace or angle brackets;
                    // the URL is also its label.
                    int close = text.indexOf( '>', i );
                    if( close > 0 && close < to )
                    {
                        String url = text.substring( i + 1, close );
                        if( url.matches( "[a-zA-Z][a-zA-Z0-9+.-]{1,31}:[^\\s<>]*" ) )
                        {
                            addLink( url, url );
                            return close + 1;
                        }
                    }
                    return i;
                }
                case '*':
                case '_':
                case '~':
                    return parseEmphasis( i, to, c );
                default:
                    // Bare URLs are only looked for when the option is on and the character starts
                    // a word, so a URL prefix inside a word is not linked.
                    if( options.isScanForHyperlinks() && ( i == 0 || !Character.isLetterOrDigit( text.charAt( i - 1 ) ) ) )
                    {
                        return parseAutoLink( i, to );
                    }
                    return i;
            }
        }

        /**
         * Counts equal characters from i without passing the range end.
         */
        private int runLength( int i, int to, char c )
        {
            int n = 0;
            while( i + n < to && text.charAt( i + n ) == c )
            {
                n++;
            }
            return n;
        }

        private static String repeat( char c, int count )
        {
            StringBuilder builder = new StringBuilder( count );
            for( int i = 0; i < count; i++ )
            {
                builder.append( c );
            }
            return builder.toString();
        }

        /**
         * Parses [text](url "title") or, for an image, ![alt](url "title").
         */
        private int parseLink( int open, int to, boolean image )
        {
            // Finds the bracket closing the one at open by counting depth and skipping escaped
            // characters, so "[a [b] c](x)" ends at the bracket before the parenthesis. The target
            // must follow at once in parentheses and ends at the first ')', so it cannot contain
            // one.
            int depth = 0;
            int close = -1;
            for( int j = open; j < to; j++ )
            {
                char ch = text.charAt( j );
                if( ch == '\\' )
                {
                    j++;
                }
                else if( ch == '[' )
                {
                    depth++;
                }
                else if( ch == ']' && --depth == 0 )
                {
                    close = j;
                    break;
                }
            }
            if( close < 0 || close + 1 >= to || text.charAt( close + 1 ) != '(' )
            {
                // Without a matching bracket and parenthesis the '[' or the '!' of an image is
                // returned and stays text.
                return image ? open - 1 : open;
            }
            int end = text.indexOf( ')', close + 2 );
            if( end < 0 || end >= to )
            {
                return image ? open - 1 : open;
            }
            String target = text.substring( close + 2, end ).trim();
            String title = null;
            // A target followed by whitespace and a quoted string is split into URL and title: x
            // "Title" gives the URL x and the title Title.
            Matcher m = Pattern.compile( "^(\\S*)\\s+[\"'](.*)[\"']$" ).matcher( target );
            if( m.matches() )
            {
                target = m.group( 1 );
                title = m.group( 2 );
            }
            if( target.startsWith( "<" ) && target.endsWith( ">" ) )
            {
                target = target.substring( 1, target.length() - 1 );
            }
            if( image )
            {
                // The alt text is the raw text between the brackets and is not inline-parsed.
                add( new LinkMarkDownToken( target, MarkDownTokenType.Image, title, text.substring( open + 1, close ) ) );
            }
            else
            {
                // The label is parsed again between the open and close tokens, so emphasis and
                // code inside a link are kept.
                add( new LinkMarkDownToken( target, MarkDownTokenType.Hyperlink, title, "" ) );
                parseRange( open + 1, close );
                add( MarkDownTokenType.HyperlinkClose );
            }
            return end + 1;
        }

        /**
         * Parses emphasis: *italic*, _italic_, **bold**, __underline__ and ~~strikethrough~~.
         */
        private int parseEmphasis( int i, int to, char c )
        {
            // The run length picks the kind: tildes only as exactly two, for strikethrough; two or
            // more asterisks or underscores give bold or underline with a two-character delimiter;
            // a single one gives italic.
            int run = runLength( i, to, c );
            String delimiter;
            MarkDownTokenType open;
            MarkDownTokenType close;
            if( c == '~' )
            {
                if( run != 2 )
                {
                    return i;
                }
                delimiter = "~~";
                open = MarkDownTokenType.Strikethrough;
                close = MarkDownTokenType.StrikethroughClose;
            }
            else if( run >= 2 )
            {
                delimiter = c == '*' ? "**" : "__";
                open = c == '*' ? MarkDownTokenType.Bold : MarkDownTokenType.Underline;
                close = c == '*' ? MarkDownTokenType.BoldClose : MarkDownTokenType.UnderlineClose;
            }
            else
            {
                delimiter = String.valueOf( c );
                open = MarkDownTokenType.Italic;
                close = MarkDownTokenType.ItalicClose;
            }
            int start = i + delimiter.length();
            // an opening delimiter is followed by text; an underscore inside a word is no delimiter
            if( start >= to || Character.isWhitespace( text.charAt( start ) ) || c == '_' && i > 0 && Character.isLetterOrDigit( text.charAt( i - 1 ) ) )
            {
                return i;
            }
            // Without a closing delimiter in the range the character stays text, so "*a" writes a
            // literal asterisk.
            int end = findClosing( start, to, delimiter );
            if( end < 0 )
            {
                return i;
            }
            add( open );
            // The text between the delimiters is parsed again, so emphasis nests: "~~**a**~~"
            // gives bold inside strikethrough.
            parseRange( start, end );
            add( close );
            return end + delimiter.length();
        }

        /**
         * Returns the index of the delimiter that closes the one ending before from, or -1; the
         * last tried position still leaves room for the whole delimiter before to.
         */
        private int findClosing( int from, int to, String delimiter )
        {
            char c = delimiter.charAt( 0 );
            for( int j = from; j + delimiter.length() <= to; j++ )
            {
                char ch = text.charAt( j );
                // An escaped character is stepped over and a code span is jumped to its next
                // backtick, so a delimiter escaped or inside code never closes.
                if( ch == '\\' || ch == '`' && c != '`' )
                {
                    if( ch == '`' )
                    {
                        int close = text.indexOf( '`', j + 1 );
                        if( close > 0 && close < to )
                        {
                            j = close;
                        }
                    }
                    else
                    {
                        j++;
                    }
                    continue;
                }
                // A closing delimiter must follow text, not whitespace; from lies past the opening
                // delimiter, so j - 1 is always a valid index.
                if( text.startsWith( delimiter, j ) && !Character.isWhitespace( text.charAt( j - 1 ) ) )
                {
                    int after = j + delimiter.length();
                    boolean longer = after < to && text.charAt( after ) == c;
                    if( delimiter.length() == 1 && longer )
                    {
                        // the closing of a bold inside the italic text
                        j = after;
                        continue;
                    }
                    // An underscore followed by a letter or digit is inside a word and does not
                    // close, so "_a_b_" gives italic "a_b".
                    if( c == '_' && after < to && Character.isLetterOrDigit( text.charAt( after ) ) )
                    {
                        continue;
                    }
                    return j;
                }
            }
            return -1;
        }

        /**
         * Links a URL in the text that starts with http://, https:// or www.
         */
        private int parseAutoLink( int i, int to )
        {
            String rest = text.substring( i, to );
            boolean www = rest.startsWith( "www." );
            if( !www && !rest.startsWith( "http://" ) && !rest.startsWith( "https://" ) )
            {
                return i;
            }
            int end = 0;
            // The URL runs to the first whitespace or '<'.
            while( end < rest.length() && !Character.isWhitespace( rest.charAt( end ) ) && rest.charAt( end ) != '<' )
            {
                end++;
            }
            // Trailing punctuation and emphasis characters are dropped, so a sentence's final
            // period or a closing parenthesis is not part of the link.
            while( end > 0 && ".,:;!?)'\"*_~".indexOf( rest.charAt( end - 1 ) ) >= 0 )
            {
                end--;
            }
            String url = rest.substring( 0, end );
            if( url.length() <= ( www ? 4 : 8 ) )
            {
                return i;
            }
            addLink( www ? "http://" + url : url, url );
            return i + end;
        }

        /**
         * Writes a Hyperlink token with the URL and no title, the label as a Text token, and the
         * close token.
         */
        private void addLink( String url, String label )
        {
            add( new LinkMarkDownToken( url, MarkDownTokenType.Hyperlink, null, "" ) );
            add( new TextMarkDownToken( label ) );
            add( MarkDownTokenType.HyperlinkClose );
        }
    }
}
