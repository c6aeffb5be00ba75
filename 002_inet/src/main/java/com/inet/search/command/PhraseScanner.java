package com.inet.search.command;

import javax.annotation.Nonnull;

/**
 * Splits the text of a search into tokens. A text in front of a colon may end with the name of a
 * tag; after the colon an operator and the value of the tag follow. Token types of
 * {@link #nextToken()}: 0 the end, 1 a text in front of a colon, 2 a value, 3 a value in quotes, 4 an
 * operator.
 */
class PhraseScanner
{
    /**
     * Two-character operators come before their one-character prefixes, so "<=" is not read as "<"
     * followed by a value "=".
     */
    private static final String[] OPERATORS = { "<>", "!=", "<=", ">=", "<", ">", "*" };

    @Nonnull
    private final String phrase;

    private int pos;

    private boolean afterColon;

    private String value;

    /**
     * Creates the scanner.
     *
     * @param phrase the text of the search
     */
    PhraseScanner( @Nonnull String phrase )
    {
        this.phrase = phrase;
    }

    /**
     * Reads the next token.
     *
     * @return the type of the token, 0 at the end
     */
    int nextToken()
    {
        int length = phrase.length();
        while( pos < length && Character.isWhitespace( phrase.charAt( pos ) ) )
        {
            pos++;
        }
        if( pos >= length )
        {
            value = null;
            return 0;
        }
        char c = phrase.charAt( pos );
        // After an operator afterColon stays set, so the next call reads the value. For example,
        // "a:<=5" gives 1 "a", then 4 "<=", then 2 "5".
        if( afterColon )
        {
            for( String operator : OPERATORS )
            {
                if( phrase.startsWith( operator, pos ) )
                {
                    pos += operator.length();
                    value = operator;
                    return 4;
                }
            }
            afterColon = false;
            if( c == '"' || c == '\'' )
            {
                return readQuoted( c );
            }
            int end = pos;
            // A value without quotes after a colon ends at whitespace: "name:foo bar" gives the
            // value "foo" and then "bar" as a separate value.
            while( end < length && !Character.isWhitespace( phrase.charAt( end ) ) )
            {
                end++;
            }
            value = phrase.substring( pos, end );
            pos = end;
            return 2;
        }
        if( c == '"' || c == '\'' )
        {
            return readQuoted( c );
        }
        int end = pos;
        // In front of a colon a text runs up to the next colon or quote, spaces included, and is
        // trimmed. ":x" therefore gives type 1 with an empty text.
        while( end < length && phrase.charAt( end ) != ':' && phrase.charAt( end ) != '"' && phrase.charAt( end ) != '\'' )
        {
            end++;
        }
        value = phrase.substring( pos, end ).trim();
        if( end < length && phrase.charAt( end ) == ':' )
        {
            pos = end + 1;
            afterColon = true;
            return 1;
        }
        // Without a colon the whole run is a value; a quote that stops the run is read by the next
        // call.
        pos = end;
        return 2;
    }

    /**
     * Reads a value up to the closing quote; a missing closing quote ends the value at the end of
     * the text.
     */
    private int readQuoted( char quote )
    {
        int end = phrase.indexOf( quote, pos + 1 );
        if( end < 0 )
        {
            end = phrase.length();
        }
        value = phrase.substring( pos + 1, end );
        // Without a closing quote, end is the length, and Math.min keeps pos from going past the
        // end of the text.
        pos = Math.min( end + 1, phrase.length() );
        return 3;
    }

    /**
     * Returns the text of the last token.
     *
     * @return the text, null at the end
     */
    String getValue()
    {
        return value;
    }
}
