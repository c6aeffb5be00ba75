// Stand-in for the search library's helpers that give the ASCII forms of words with umlauts and
// accents, so that a search finds "Muller", "Mueller" and "Müller" alike.
package com.inet.search.utils;

import java.text.Normalizer;

/**
 * ASCII forms of words with umlauts and accents.
 */
public class UmlautsUtils
{
    private UmlautsUtils()
    {
        // static helpers only
    }

    /**
     * Removes the accents of the letters, like "é" to "e" and "ü" to "u".
     *
     * @param text the text
     * @return the text without accents
     */
    public static String flattenToAscii( String text )
    {
        String decomposed = Normalizer.normalize( text, Normalizer.Form.NFD );
        StringBuilder builder = new StringBuilder( decomposed.length() );
        for( int i = 0; i < decomposed.length(); i++ )
        {
            char c = decomposed.charAt( i );
            if( Character.getType( c ) != Character.NON_SPACING_MARK )
            {
                builder.append( c );
            }
        }
        return builder.toString();
    }

    /**
     * Writes the German umlauts with two letters, like "ü" as "ue" and "ß" as "ss".
     *
     * @param text the text
     * @return the text with the umlauts replaced
     */
    public static String replaceUmlauts( String text )
    {
        StringBuilder builder = new StringBuilder( text.length() + 4 );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch( c )
            {
                case 'ä':
                    builder.append( "ae" );
                    break;
                case 'ö':
                    builder.append( "oe" );
                    break;
                case 'ü':
                    builder.append( "ue" );
                    break;
                case 'Ä':
                    builder.append( "Ae" );
                    break;
                case 'Ö':
                    builder.append( "Oe" );
                    break;
                case 'Ü':
                    builder.append( "Ue" );
                    break;
                case 'ß':
                    builder.append( "ss" );
                    break;
                default:
                    builder.append( c );
            }
        }
        return builder.toString();
    }
}
