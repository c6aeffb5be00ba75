/*
 * Each test converts a markdown string with MarkDown2Html and compares the whole HTML string,
 * newlines included. The tests cover a full document, block elements, line breaks, escaping and
 * the converter's options. Each call of the helper builds a new converter, so options set in one
 * test never reach another.
 */
package com.inet.lib.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Markdown to HTML as the program converts its texts.
 */
public class MarkDown2HtmlTest
{
    /**
     * A new converter with default options on each call; the option tests chain their setters on
     * their own instance instead.
     */
    private static String html( String markdown )
    {
        return new MarkDown2Html().convert( markdown );
    }

    @Test
    void convertsADocument()
    {
        assertEquals( "<h1>Title</h1>\n<p>Some <em>em</em> and <strong>bold</strong> text.</p>\n"
                        + "<ul>\n<li>one</li>\n<li>two</li>\n</ul>\n<p><a href=\"http://example.com\">link</a></p>\n",
                      html( "# Title\n\nSome *em* and **bold** text.\n\n- one\n- two\n\n[link](http://example.com)" ) );
    }

    @Test
    void writesBlocks()
    {
        assertEquals( "<ol>\n<li>a</li>\n<li>b</li>\n</ol>\n", html( "1. a\n2. b" ) );
        // The two-space indent makes "b" a nested list, which is written inside the li of "a" and
        // closed before that li ends.
        assertEquals( "<ul>\n<li>a\n<ul>\n<li>b</li>\n</ul>\n</li>\n<li>c</li>\n</ul>\n", html( "- a\n  - b\n- c" ) );
        assertEquals( "<blockquote>\n<p>quote</p>\n</blockquote>\n", html( "> quote" ) );
        assertEquals( "<table>\n<thead>\n<tr>\n<th>a</th>\n<th>b</th>\n</tr>\n</thead>\n<tbody>\n<tr>\n<td>1</td>\n<td>2</td>\n</tr>\n</tbody>\n</table>\n",
                      html( "| a | b |\n|---|---|\n| 1 | 2 |" ) );
        // A line of "=" under a text line makes that line an h1, and "***" alone on a line makes a
        // rule.
        assertEquals( "<h1>Head</h1>\n<hr />\n", html( "Head\n===\n\n***" ) );
    }

    @Test
    void breaksALineThatEndsWithTwoSpaces()
    {
        assertEquals( "<p>l1<br />\nl2</p>\n", html( "l1  \nl2" ) );
    }

    @Test
    void escapesMarkupInTextAndCode()
    {
        // Raw HTML in the text is escaped, not passed through, and so are a lone "<" and "&".
        assertEquals( "<p>&lt;script&gt;alert(1)&lt;/script&gt; a &lt; b &amp; c</p>\n", html( "<script>alert(1)</script> a < b & c" ) );
        assertEquals( "<pre><code>x&lt;y\n</code></pre>\n", html( "```\nx<y\n```" ) );
        // Double backticks allow a single backtick inside the code span, and the backslash keeps
        // "*" literal, so no emphasis starts.
        assertEquals( "<p><code>a`b</code> and a*b</p>\n", html( "``a`b`` and a\\*b" ) );
        assertFalse( html( "[x](javascript:alert(1))" ).contains( "javascript:" ) );
    }

    @Test
    void followsOptions()
    {
        assertEquals( "<p><a href=\"http://x.org\" target=\"_blank\">l</a></p>\n", new MarkDown2Html().blankTarget( true ).convert( "[l](http://x.org)" ) );
        assertEquals( "<p>l1<br />\nl2</p>\n", new MarkDown2Html().hardbreak( true ).convert( "l1\nl2" ) );
        assertEquals( "<p>l1\nl2</p>\n", html( "l1\nl2" ) );
        // With default options a bare URL becomes a link whose text is the URL; the next line
        // turns this scan off.
        assertEquals( "<p>see <a href=\"http://example.com\">http://example.com</a> now</p>\n", html( "see http://example.com now" ) );
        assertEquals( "<p>see http://example.com now</p>\n", new MarkDown2Html().scanForHyperlinks( false ).convert( "see http://example.com now" ) );
        // An empty input gives an empty string, while null gives null instead of throwing.
        assertEquals( "", html( "" ) );
        assertNull( html( null ) );
    }
}
