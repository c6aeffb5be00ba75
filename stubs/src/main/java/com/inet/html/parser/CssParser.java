/*
 * Stand-in for the HTML library's CSS parser: reads CSS rules into a style sheet.
 */
package com.inet.html.parser;

import java.io.IOException;

import com.inet.html.css.Styles;

/**
 * Parses CSS text ("selector { declarations }") into a {@link Styles}. Comments are skipped.
 */
public class CssParser
{
    private final PushReader in;

    private final Styles styles;

    private final boolean allowImportant;

    /**
     * Creates the parser.
     * @param in the CSS text
     * @param styles the style sheet that receives the rules
     * @param allowImportant whether "!important" markers are kept; else they are removed
     */
    public CssParser( PushReader in, Styles styles, boolean allowImportant )
    {
        this.in = in;
        this.styles = styles;
        this.allowImportant = allowImportant;
    }

    /**
     * Reads all rules.
     * @throws IOException if reading fails or a rule is not closed
     */
    public void parse() throws IOException
    {
        StringBuilder text = new StringBuilder();
        int c;
        while( ( c = in.read() ) >= 0 )
        {
            if( c == '/' )
            {
                int next = in.read();
                if( next == '*' )
                {
                    int prev = 0;
                    while( ( c = in.read() ) >= 0 && !( prev == '*' && c == '/' ) )
                    {
                        prev = c;
                    }
                    continue;
                }
                if( next >= 0 )
                {
                    in.unread( next );
                }
            }
            text.append( (char)c );
        }
        String css = text.toString();
        int pos = 0;
        while( true )
        {
            int open = css.indexOf( '{', pos );
            if( open < 0 )
            {
                return;
            }
            int close = css.indexOf( '}', open );
            if( close < 0 )
            {
                throw new IOException( "Unclosed CSS rule: " + css.substring( pos ).trim() );
            }
            String declarations = css.substring( open + 1, close ).trim();
            if( !allowImportant )
            {
                declarations = declarations.replaceAll( "\\s*!\\s*important", "" );
            }
            if( declarations.endsWith( ";" ) )
            {
                declarations = declarations.substring( 0, declarations.length() - 1 ).trim();
            }
            for( String selector : css.substring( pos, open ).split( "," ) )
            {
                if( !selector.trim().isEmpty() )
                {
                    styles.addRule( selector.trim(), declarations );
                }
            }
            pos = close + 1;
        }
    }
}
