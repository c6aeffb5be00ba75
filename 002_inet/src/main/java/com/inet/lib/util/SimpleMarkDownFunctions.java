/*
 * Converts a small Markdown subset into an HTML string. convertToHtml splits the text at ```
 * fences, wraps fenced parts in pre after HTML encoding and sends the parts between them to
 * convertBlock. convertBlock works line by line: it emits headings and nested lists and gathers
 * the other lines into runs that formatInline turns into inline markup. Open lists are tracked on
 * a stack of ListLevel entries that openListItem and closeListsTo push, pop and close in order.
 */
package com.inet.lib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversion class for simple MarkDown to HTML.
 *
 */
public class SimpleMarkDownFunctions
{

    private final static Pattern                      boldItalicPattern    = Pattern.compile( "\\*\\*\\*([^\\*]+?)\\*\\*\\*" );

    private final static Pattern                      boldPattern          = Pattern.compile( "\\*\\*([^\\*]+?)\\*\\*" );

    private final static Pattern                      italicPattern        = Pattern.compile( "\\*([^\\*]+?)\\*" );

    private final static Pattern                      underlinePattern     = Pattern.compile( "__([^_]+?)__" );

    private final static Pattern                      strikethroughPattern = Pattern.compile( "~~([^~]+?)~~" );

    /**
     * The lookbehinds skip a URL that directly follows "[" or "](", so a link written as
     * [text](url) is left for markdownLinkPattern.
     */
    private final static Pattern                      urlPattern           = Pattern.compile( "(?<!\\]\\()(?<!\\[)((https?://|mailto:)\\S+)(?!\\]\\()", Pattern.CASE_INSENSITIVE );

    /**
     * Group 1 is the link text and group 2 is the http, https or mailto target.
     */
    private final static Pattern                      markdownLinkPattern  = Pattern.compile( "\\[([^\\]]*?)\\]\\(((https?://|mailto:)[^\\)]+?)\\)", Pattern.CASE_INSENSITIVE );

    /**
     * The lookbehinds skip an address right after "mailto:" or ">", which is where earlier anchors
     * place it. A word character or @ just before the address also blocks a match.
     */
    private final static Pattern                      emailPattern         = Pattern.compile( "(?<!mailto:)(?<!>)(?<=^|[^a-z0-9_.+@-])[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})", Pattern.CASE_INSENSITIVE );

    private final static Pattern                      codePattern          = Pattern.compile( "`([^`]+?)`" );

    private final static Pattern                      headingPattern       = Pattern.compile( "^(#+) (.*?)$", Pattern.CASE_INSENSITIVE );

    /**
     * Group 1 is the leading whitespace, used as the nesting depth, group 2 is the marker and
     * group 3 is the item text.
     */
    private final static Pattern                      listItemPattern      = Pattern.compile( "^(\\s*)([\\*-]) (.*?)$", Pattern.CASE_INSENSITIVE );

    public static String convertToHtml( String text )
    {
        if( StringFunctions.isEmpty( text ) )
        {
            return text;
        }
        String result = "";
        int position = 0;
        boolean wasCode = false;
        int nextSep = text.indexOf( "```" );
        while( nextSep >= 0 )
        {
            // The first toggle makes the text before the first fence prose, and then segments
            // alternate. For example, "a```b```c" becomes convertBlock("a") + "<pre>b</pre>" +
            // convertBlock("c").
            wasCode = !wasCode;
            if( wasCode )
            {
                result += convertBlock( text.substring( position, nextSep ) );
            }
            else
            {
                result += "<pre>" + StringFunctions.encodeHTML( text.substring( position, nextSep ), false ) + "</pre>";
            }
            position = nextSep + 3;
            nextSep = text.indexOf( "```", position );
        }
        // Any tail, including text after a fence that has no closing fence, goes through
        // convertBlock. Text that ends exactly on a fence adds nothing.
        if( position < text.length() )
        {
            result += convertBlock( text.substring( position ) );
        }

        return result;
    }

    private static String convertBlock( String text )
    {
        StringBuilder sb = new StringBuilder();
        // Gathered lines are rejoined with '\n' below, and String.split drops trailing empty
        // lines.
        String[] lines = text.split( "\r*\n" );
        StringBuilder currentPart = new StringBuilder();
        List<ListLevel> currentLevel = new ArrayList<>();

        for( String line : lines )
        {
            Matcher listMatch = listItemPattern.matcher( line );
            Matcher headingMatcher = headingPattern.matcher( line );
            // Any line that is not a list item closes every open list. -1 is below every indent,
            // so closeListsTo empties the stack.
            if( !currentLevel.isEmpty() && !listMatch.matches() )
            {
                closeListsTo( sb, currentLevel, -1 );
            }
            if( listMatch.matches() )
            {
                // Pending text is flushed before the list markup so output order follows input
                // order.
                if( currentPart.length() > 0 )
                {
                    sb.append( formatInline( currentPart.toString() ) );
                    currentPart = new StringBuilder();
                }
                int listIndention = listMatch.group( 1 ).length();
                // A '-' marker makes an ol list and a '*' marker makes a ul list.
                boolean ordered = listMatch.group( 2 ).equals( "-" );
                String output = formatInline( listMatch.group( 3 ) );
                ListLevel oldInfo = currentLevel.isEmpty() ? null : currentLevel.get( currentLevel.size() - 1 );
                ListLevel newInfo = new ListLevel();
                newInfo.indent = listIndention;
                newInfo.ordered = ordered;
                // The new li stays open. The next item, or closeListsTo, closes it, so a deeper
                // list opened in between nests inside it.
                openListItem( sb, currentLevel, newInfo, oldInfo );
                sb.append( "<li>" ).append( output );
            }
            else if( headingMatcher.matches() )
            {
                if( currentPart.length() > 0 )
                {
                    sb.append( formatInline( currentPart.toString() ) );
                    currentPart = new StringBuilder();
                }
                // The level is capped at 6. For example, "######## T" gives <h6>T</h6>.
                int h = Math.min( 6, headingMatcher.group( 1 ).length() );
                sb.append( headingMatcher.replaceAll( Matcher.quoteReplacement( "<h" + h + ">" + formatInline( headingMatcher.group( 2 ) ) + "</h" + h + ">" ) ) );
            }
            else
            {
                // Consecutive plain lines form one run joined by '\n'. formatInline turns each
                // '\n' into <br>, so a blank line gives two breaks.
                if( currentPart.length() > 0 )
                {
                    currentPart.append( '\n' );
                }
                currentPart.append( line );
            }
        }
        if( !currentLevel.isEmpty() )
        {
            closeListsTo( sb, currentLevel, -1 );
        }
        if( currentPart.length() > 0 )
        {
            sb.append( formatInline( currentPart.toString() ) );
            currentPart = new StringBuilder();
        }
        return sb.toString();
    }

    /**
     * Emits what comes before a new li. A first item opens a list. A deeper indent opens a nested
     * list. A shallower indent, or the same indent with another marker, closes lists and then
     * recurses with the new top as previous. The same indent and marker only closes the prior li.
     * For example, with indents [0,2], an item at 0 closes the inner list, then appends "</li>".
     */
    private static void openListItem( StringBuilder buffer, List<ListLevel> currentLevel, ListLevel list, ListLevel previous )
    {
        if( previous == null )
        {
            buffer.append( list.ordered ? "<ol>" : "<ul>" );
            currentLevel.add( list );
        }
        else if( previous.indent != list.indent )
        {
            if( list.indent > previous.indent )
            {
                buffer.append( list.ordered ? "<ol>" : "<ul>" );
                currentLevel.add( list );
            }
            else
            {
                previous = closeListsTo( buffer, currentLevel, list.indent );
                openListItem( buffer, currentLevel, list, previous );
            }
        }
        else if( previous.ordered != list.ordered )
        {
            previous = closeListsTo( buffer, currentLevel, list.indent );
            openListItem( buffer, currentLevel, list, previous );
        }
        else
        {
            buffer.append( "</li>" );
        }
    }

    /**
     * Pops levels and closes each item and its list. It stops once the remaining top has indent <=
     * indent, and returns that top, or null when the stack is empty. For example, with stack [0,4]
     * and indent 2, it closes 4 and returns level 0, after which openListItem opens a new list at
     * 2.
     */
    private static ListLevel closeListsTo( StringBuilder buffer, List<ListLevel> currentLevel, int indent )
    {
        ListLevel level;
        do
        {
            level = currentLevel.isEmpty() ? null : currentLevel.remove( currentLevel.size() - 1 );
            if( level != null )
            {
                buffer.append( "</li>" );
                buffer.append( level.ordered ? "</ol>" : "</ul>" );
                level = currentLevel.isEmpty() ? null : currentLevel.get( currentLevel.size() - 1 );
                if( level != null && level.indent <= indent )
                {
                    break;
                }
            }
        }
        while( level != null );
        return level;
    }

    private static String formatInline( String encodeHTML )
    {
        // Encoding runs before any tag is added, so only the markup produced below stays
        // unencoded.
        encodeHTML = StringFunctions.encodeHTML( encodeHTML, false );
        // Bold-italic goes before bold and bold before italic, because the shorter patterns would
        // otherwise split a run of three or two asterisks.
        String result = boldItalicPattern.matcher( encodeHTML ).replaceAll( "<strong><em>$1</em></strong>" );
        result = boldPattern.matcher( result ).replaceAll( "<strong>$1</strong>" );
        result = italicPattern.matcher( result ).replaceAll( "<em>$1</em>" );
        result = underlinePattern.matcher( result ).replaceAll( "<u>$1</u>" );
        result = strikethroughPattern.matcher( result ).replaceAll( "<s>$1</s>" );
        result = codePattern.matcher( result ).replaceAll( "<code>$1</code>" );
        // Bare URLs are linked before [text](url) links are rewritten. The lookbehinds in
        // urlPattern keep it from linking the target inside the brackets.
        result = urlPattern.matcher( result ).replaceAll( "<a href=\"$1\" target=\"_blank\">$1</a>" );
        result = markdownLinkPattern.matcher( result ).replaceAll( "<a href=\"$2\" target=\"_blank\">$1</a>" );
        // $0 is the whole address, used both as the mailto target and as the visible text.
        result = emailPattern.matcher( result ).replaceAll( "<a href=\"mailto:$0\" target=\"_blank\">$0</a>" );
        result = result.replace( "\n", "<br>" );
        // Only pairs of spaces become " &nbsp;", which keeps the runs of spaces from collapsing in
        // HTML. For example, four spaces become " &nbsp; &nbsp;".
        result = result.replace( "  ", " &nbsp;" );
        return result;
    }

    /**
     * One entry per open list on the stack: indent is the leading whitespace width and ordered is
     * true for a '-' marker.
     */
    private static class ListLevel
    {

        boolean ordered;

        int     indent;
    }
}
