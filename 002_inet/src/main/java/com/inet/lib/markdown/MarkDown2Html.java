/*
 * Converts markdown to HTML in two stages: convert(String) wraps the text in a reader,
 * convert(Reader) tokenizes it with MarkDownParser, and convert(List) walks the tokens once,
 * appending HTML tags for each. The fluent setters write extension, empty-line and hyperlink-scan
 * settings into the shared parser options, while the blank target and hard-break settings stay on
 * this object and only affect formatting. When an extension is set, it gets the first chance to
 * format every token. Link and image URLs pass through linkUrl, which blanks javascript and
 * vbscript schemes before the URL is HTML-encoded.
 */
package com.inet.lib.markdown;

import com.inet.lib.json.FastStringReader;
import com.inet.lib.markdown.parser.MarkDownParser;
import com.inet.lib.util.StringFunctions;

import java.io.Reader;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This class is responsible to convert a markdown string to html.
 */
public class MarkDown2Html
{
    /**
     * Handed to every MarkDownParser created by convert(Reader), and read again by convert(List)
     * for the extension, so setter calls affect all later conversions made with this object.
     */
    @Nonnull
    private final MarkDownParserOptions options = new MarkDownParserOptions();

    /**
     * Null means links get no target attribute; blankTarget(true) sets it to "_blank".
     */
    private String target;
    /**
     * Only consulted when formatting SoftBreak tokens.
     */
    private boolean hardBreak;

    /**
     * Set an extension for parsing and formatting.
     * 
     * @param extension the extension
     * @return this class, for fluent calls
     */
    public MarkDown2Html extension( MarkDownExtension extension )
    {
        // Stored in the options so the parser and the formatting loop in convert(List) use the
        // same extension.
        options.setExtension( extension );
        return this;
    }

    /**
     * Enable the empty line handling of the parser.
     * 
     * @param enable if true enable line handing
     * @return this class, for fluent calls
     */
    public MarkDown2Html emptyLine( boolean enable )
    {
        options.setEmptyLine( enable );
        return this;
    }

    /**
     * Scan for hyperlinks.
     * 
     * @param enable if true enable scan for hyperlinks
     * @return this class, for fluent calls
     */
    public MarkDown2Html scanForHyperlinks( boolean enable )
    {
        options.setScanForHyperlinks( enable );
        return this;
    }

    /**
     * Use the blank target
     * 
     * @param enable if true use blank target
     * @return this class, for fluent calls
     */
    public MarkDown2Html blankTarget( boolean enable )
    {
        this.target = enable ? "_blank" : null;
        return this;
    }

    /**
     * Output soft breaks as hard breaks (&lt;br /&gt;).
     * 
     * @param enable if true use hard breaks
     * @return this class, for fluent calls
     */
    public MarkDown2Html hardbreak( boolean enable )
    {
        this.hardBreak = enable;
        return this;
    }

    /**
     * Convert a markdown string to html.
     * 
     * @param markdown the markdown string
     * @return the html output
     */
    public String convert( String markdown )
    {
        // Input that StringFunctions.isEmpty treats as empty is returned as is, without creating a
        // parser.
        if( StringFunctions.isEmpty( markdown ) )
        {
            return markdown;
        }
        return convert( new FastStringReader( markdown ) );
    }

    /**
     * Convert a markdown reader to html.
     * 
     * @param markdown the markdown reader
     * @return the html output
     */
    public String convert( @Nonnull Reader markdown )
    {
        // The whole document is tokenized into a list first, then formatted in a single pass by
        // convert(List).
        return convert( new MarkDownParser( markdown, options ).tokenize() );
    }

    /**
     * Convert a markdown token list to html.
     * 
     * @param tokens the token list
     * @return the html output
     */
    public String convert( @Nonnull List<MarkDownToken> tokens )
    {
        MarkDownExtension extension = options.getExtension();
        String target = this.target;
        // Built once per call, e.g. " target=\"_blank\"" for blankTarget(true), or an empty string
        // so the link tag gets no attribute.
        String targetTag = target != null ? " target=\"" + target + "\"" : "";

        // True while the output is at a line start. It starts true so the first block token gets
        // no leading newline, and is set again after any token whose HTML ends with a newline.
        boolean newPara = true;
        StringBuilder html = new StringBuilder();
        for( MarkDownToken entry : tokens )
        {
            if( extension != null )
            {
                // A token the extension fully formats is skipped entirely, including the newPara
                // bookkeeping, so the flag keeps its previous value.
                if( extension.format( entry, html ) )
                {
                    continue;
                }
            }
            // At a line start the separator is skipped and the flag is cleared for any token,
            // inline ones included.
            if( newPara )
            {
                newPara = false;
            }
            else
            {
                // A block opener that follows inline output, e.g. a Heading1 after Text, gets a
                // newline first so each block begins on its own line; every listed case falls
                // through to the empty default.
                switch( entry.getType() )
                {
                    case Paragraph:
                    case OrderedList:
                    case BulletList:
                    case PreCode:
                    case Heading1:
                    case Heading2:
                    case Heading3:
                    case Heading4:
                    case Heading5:
                    case Heading6:
                    case HR:
                    case Table:
                        html.append( '\n' );
                    default:
                }
            }
            switch( entry.getType() )
            {
                case Paragraph:
                    html.append( "<p>" );
                    break;
                case OrderedList:
                    // The start number comes from the replace text without its last character:
                    // "3." gives 3 and "12)" gives 12. Empty or non-numeric text throws inside the
                    // try, and the catch falls back to 1.
                    int start;
                    try
                    {
                        String startStr = entry.getReplaceText().trim();
                        start = Integer.parseInt( startStr, 0, startStr.length() - 1, 10 );
                    }
                    catch( Exception e )
                    {
                        start = 1;
                    }
                    // 1 is the HTML default, so the start attribute is written only for other
                    // values, e.g. <ol start="3">.
                    if( start == 1 )
                    {
                        html.append( "<ol>\n" );
                        newPara = true;
                    }
                    else
                    {
                        html.append( "<ol start=\"" ).append( start ).append( "\">\n" );
                    }
                    break;
                case BulletList:
                    html.append( "<ul>\n" );
                    newPara = true;
                    break;
                case PreCode:
                    // Identity check: the bare enum constant is a fence without a language, while
                    // any other PreCode token supplies its language through toString(), which is
                    // encoded into the class, e.g. class="language-java".
                    if( entry == MarkDownTokenType.PreCode )
                    {
                        html.append( "<pre><code>" );
                    }
                    else
                    {
                        html.append( "<pre><code class=\"language-" ).append( StringFunctions.encodeHTML( entry.toString() ) ).append( "\">" );
                    }
                    break;
                case Heading1:
                    html.append( "<h1>" );
                    break;
                case Heading2:
                    html.append( "<h2>" );
                    break;
                case Heading3:
                    html.append( "<h3>" );
                    break;
                case Heading4:
                    html.append( "<h4>" );
                    break;
                case Heading5:
                    html.append( "<h5>" );
                    break;
                case Heading6:
                    html.append( "<h6>" );
                    break;
                case HR:
                    html.append( "<hr />\n" );
                    newPara = true;
                    break;
                case Table:
                    html.append( "<table>\n" );
                    newPara = true;
                    break;
                case Text:
                    // The text content of the token comes from toString() and is HTML-encoded
                    // before it is appended.
                    html.append( StringFunctions.encodeHTML( entry.toString(), false ) );
                    break;
                case Hyperlink:
                    // Hyperlink tokens must be LinkMarkDownToken instances, or the cast throws
                    // ClassCastException. The URL is filtered by linkUrl before encoding, and a
                    // title attribute is written only when the token has a title.
                    LinkMarkDownToken linkEntry = (LinkMarkDownToken)entry;
                    html.append( "<a href=\"" ).append( StringFunctions.encodeHTML( linkUrl( entry.toString() ) ) ).append( '"' ).append( targetTag );
                    if( linkEntry.getTitle() != null )
                    {
                        html.append( " title=\"" ).append( StringFunctions.encodeHTML( linkEntry.getTitle() ) ).append( '"' );
                    }
                    html.append( '>' );
                    break;
                case Image:
                    // An image is written as a single self-closing tag, so no close token is
                    // expected for it.
                    linkEntry = (LinkMarkDownToken)entry;
                    html.append( "<img src=\"" ).append( StringFunctions.encodeHTML( linkUrl( linkEntry.toString() ) ) ).append( "\" alt=\"" ).append(
                        StringFunctions.encodeHTML( linkEntry.getAlt() ) ).append( "\"" );
                    if( linkEntry.getTitle() != null )
                    {
                        html.append( " title=\"" ).append( StringFunctions.encodeHTML( linkEntry.getTitle() ) ).append( '"' );
                    }
                    html.append( " />" );
                    break;
                case HyperlinkClose:
                    html.append( "</a>" );
                    break;
                case Italic:
                    html.append( "<em>" );
                    break;
                case ItalicClose:
                    html.append( "</em>" );
                    break;
                case Bold:
                    html.append( "<strong>" );
                    break;
                case BoldClose:
                    html.append( "</strong>" );
                    break;
                case Underline:
                    html.append( "<u>" );
                    break;
                case UnderlineClose:
                    html.append( "</u>" );
                    break;
                case Strikethrough:
                    html.append( "<s>" );
                    break;
                case StrikethroughClose:
                    html.append( "</s>" );
                    break;
                case HardBreak:
                    html.append( "<br />\n" );
                    newPara = true;
                    break;
                case SoftBreak:
                    // Both variants end the output with a newline, so newPara is set either way.
                    if( this.hardBreak )
                    {
                        html.append( "<br />\n" );
                    }
                    else
                    {
                        html.append( "\n" );
                    }
                    newPara = true;
                    break;
                case ParagraphClose:
                    html.append( "</p>\n" );
                    newPara = true;
                    break;
                case Heading1Close:
                    html.append( "</h1>\n" );
                    newPara = true;
                    break;
                case Heading2Close:
                    html.append( "</h2>\n" );
                    newPara = true;
                    break;
                case Heading3Close:
                    html.append( "</h3>\n" );
                    newPara = true;
                    break;
                case Heading4Close:
                    html.append( "</h4>\n" );
                    newPara = true;
                    break;
                case Heading5Close:
                    html.append( "</h5>\n" );
                    newPara = true;
                    break;
                case Heading6Close:
                    html.append( "</h6>\n" );
                    newPara = true;
                    break;
                case Code:
                    html.append( "<code>" );
                    break;
                case CodeClose:
                    html.append( "</code>" );
                    break;
                case Blockquote:
                    html.append( "<blockquote>\n" );
                    newPara = true;
                    break;
                case BlockquoteClose:
                    html.append( "</blockquote>\n" );
                    newPara = true;
                    break;
                case PreCodeClose:
                    // A newline goes before the closing tags unless the output ends in '>': an
                    // empty block stays "<pre><code></code></pre>", while code "x" becomes
                    // "x\n</code></pre>". This reads the last character, so it throws
                    // StringIndexOutOfBoundsException when nothing has been appended yet.
                    if( html.charAt( html.length() - 1 ) != '>' )
                    {
                        html.append( '\n' );
                    }
                    html.append( "</code></pre>\n" );
                    newPara = true;
                    break;
                case BulletListClose:
                    html.append( "</ul>\n" );
                    newPara = true;
                    break;
                case OrderedListClose:
                    html.append( "</ol>\n" );
                    newPara = true;
                    break;
                case ListItem:
                    html.append( "<li>" );
                    break;
                case ListItemClose:
                    html.append( "</li>\n" );
                    newPara = true;
                    break;
                case TableClose:
                    html.append( "</table>\n" );
                    newPara = true;
                    break;
                case Thead:
                    html.append( "<thead>\n" );
                    newPara = true;
                    break;
                case TheadClose:
                    html.append( "</thead>\n" );
                    newPara = true;
                    break;
                case Tbody:
                    html.append( "<tbody>\n" );
                    newPara = true;
                    break;
                case TbodyClose:
                    html.append( "</tbody>\n" );
                    newPara = true;
                    break;
                case Tr:
                    html.append( "<tr>\n" );
                    newPara = true;
                    break;
                case TrClose:
                    html.append( "</tr>\n" );
                    newPara = true;
                    break;
                case Th:
                case Td:
                    // Th and Td share this code, and the token must be a CellMarkDownToken.
                    // Default alignment writes no attribute; other alignments write the enum name,
                    // e.g. align="center".
                    html.append( entry.getType() == MarkDownTokenType.Th ? "<th" : "<td" );
                    CellMarkDownToken.Align align = ((CellMarkDownToken)entry).getAlign();
                    if( align != CellMarkDownToken.Align.Default )
                    {
                        html.append( " align=\"" ).append( align ).append( '"' );
                    }
                    html.append( '>' );
                    break;
                case ThClose:
                    html.append( "</th>\n" );
                    newPara = true;
                    break;
                case TdClose:
                    html.append( "</td>\n" );
                    newPara = true;
                    break;
                default:
                    // Types with no case here, such as Newline, IndentedBlock and Extension1 to
                    // Extension3, end the conversion with an Error unless the extension formatted
                    // them first.
                    throw new Error( entry.getType().toString() );
            }
        }
        return html.toString();
    }

    /**
     * Get the URL for a link or image. URLs with a script scheme are replaced with an empty URL.
     * 
     * @param url the URL of the link
     * @return the URL to write
     */
    private static String linkUrl( String url )
    {
        // A null URL is passed through unchanged.
        if( url == null )
        {
            return null;
        }
        // Collects the characters before the first ':' as the scheme.
        StringBuilder scheme = new StringBuilder();
        for( int i = 0; i < url.length(); i++ )
        {
            char c = url.charAt( i );
            if( c == ':' )
            {
                // Lowercased with Locale.ROOT, so "JavaScript:" matches as well.
                String name = scheme.toString().toLowerCase( Locale.ROOT );
                if( name.equals( "javascript" ) || name.equals( "vbscript" ) )
                {
                    return "";
                }
                break;
            }
            // Spaces and control characters are left out of the scheme, so "java script:x" or
            // "java\tscript:x" still yield "javascript" and are blanked.
            if( c <= ' ' )
            {
                continue;
            }
            // A '/', '?' or '#' before any ':' means the URL has no scheme, e.g. "/a:b" or
            // "page?x=1:2" is kept as is.
            if( c == '/' || c == '?' || c == '#' )
            {
                break;
            }
            scheme.append( c );
        }
        // URLs without a colon, or with any other scheme such as https, are returned unchanged.
        return url;
    }
}
