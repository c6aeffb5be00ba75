package com.inet.help.swing;

import com.inet.search.command.SearchCondition;

/**
 * This class fulfills the task of highlighting matching search text in the help pane.
 */
public class SearchHighlighter
{

    /**
     * Highlights a word in a given {@link String}.
     *
     * @param text the text to search the {@code searchTerm} in
     * @param searchTerm the term to search within the {@code text}
     * @param openingTag the opening tag used for highlighting (this tag should contain a style)
     * @param closingTag the closing tag used for highlighting (must match the {@code openingTag})
     * @return the highlighted {@code text}
     */
    public String highlightTerms( String text, String searchTerm, String openingTag, String closingTag )
    {
        String lcText = text.toLowerCase();

        //collection for highlighted text
        String response = "";

        searchTerm = searchTerm.toLowerCase();

        //prefix '*' means contains, '=' means equals, otherwise starts-with
        SearchCondition.SearchTermOperator operator = SearchCondition.SearchTermOperator.StartsWith;
        // Only one prefix is recognized and stripped. A term that is only "*" or "=" becomes
        // empty, and the loop then leaves the text unchanged.
        if( searchTerm.startsWith( "*" ) )
        {
            operator = SearchCondition.SearchTermOperator.Contains;
            searchTerm = searchTerm.substring( 1 );
        }
        else if( searchTerm.startsWith( "=" ) )
        {
            operator = SearchCondition.SearchTermOperator.Equals;
            searchTerm = searchTerm.substring( 1 );
        }

        int start = 0;
        int searchIndex = -1;
        int nextStart = 0;

        int searchTermLength = searchTerm.length();
        String substring;
        //search and highlight all search terms in text
        while( ( searchIndex = lcText.indexOf( searchTerm, nextStart ) ) != -1 && !searchTerm.isEmpty() )
        {

            // highlight only at word boundaries (depending on the operator) and outside of tags, scripts and entities
            if( searchIndex == 0
                    || ( operator == SearchCondition.SearchTermOperator.Contains
                            || isDelimiter( text.charAt( searchIndex - 1 ) ) )
                    && ( operator != SearchCondition.SearchTermOperator.Equals
                            || searchIndex + searchTermLength >= text.length()
                            || isDelimiter( text.charAt( searchIndex + searchTermLength ) ) )
                    && lcText.charAt( searchIndex ) != '>' && lcText.charAt( searchIndex ) != '<'
                    && lcText.lastIndexOf( '>', searchIndex ) >= lcText.lastIndexOf( '<', searchIndex )
                    && lcText.lastIndexOf( "/script>", searchIndex ) >= lcText.lastIndexOf( "<script", searchIndex )
                    && lcText.lastIndexOf( ';', searchIndex ) >= lcText.lastIndexOf( '&', searchIndex ) )
            {
                // The match is cut from the original text, so its case is kept. E.g. term "java"
                // in "<b>Javascript</b>" gives "<b>" + openingTag + "Java" + closingTag +
                // "script</b>".
                response = response + text.substring( start, searchIndex ) + openingTag;
                substring = text.substring( searchIndex, searchIndex + searchTerm.length() );
                response = response + substring + closingTag;
                start = searchIndex + searchTerm.length();
                nextStart = start;
            }
            else
            {
                // A rejected match advances by one character, so overlapping occurrences are still
                // tried.
                nextStart = searchIndex + 1;
            }

        }

        return response + text.substring( start );
    }

    public boolean isDelimiter( char c )
    {
        switch( c )
        {
            // '<' and '>' count as delimiters so that terms directly beside a tag still match.
            case '"' :
            case '<' :
            case '.' :
            case ' ' :
            case '>' :
            case '&' :
            case '-' :
            case '(' :
            case ')' :
            case '\'' :
            case '!' :
            case ';' :
            case '?' :
            case ',' :
            case ':' :
            case '\t' :
            case '\n' :
            case '\r' :
                return true;
            default :
                return false;
        }
    }

}
