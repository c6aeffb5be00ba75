package com.inet.designer.dialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SQL helpers of the dialogs: the SQL key words for completion and highlighting, and a formatter that puts the
 * clauses of a statement on lines of their own.
 */
public class SqlUtils
{
    /**
     * The SQL key words, sorted, upper case.
     */
    public static final String[] keywords = { "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CASE", "CROSS", "DELETE",
        "DESC", "DISTINCT", "ELSE", "END", "EXISTS", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INSERT", "INTO",
        "IS", "JOIN", "LEFT", "LIKE", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "THEN",
        "UNION", "UPDATE", "VALUES", "WHEN", "WHERE" };

    /**
     * Lookup set for isKeyword. The keywords array stays the sorted public list.
     */
    private static final Set<String> KEYWORD_SET = new HashSet<>( Arrays.asList( keywords ) );

    /**
     * The key words that start a new line in a formatted statement.
     */
    private static final Set<String> CLAUSES = new HashSet<>( Arrays.asList( "SELECT", "FROM", "WHERE", "GROUP",
        "HAVING", "ORDER", "UNION", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "JOIN", "VALUES", "SET" ) );

    /**
     * The key words that continue the clause of the previous key word, as JOIN after LEFT.
     */
    private static final Set<String> CONTINUATIONS = new HashSet<>( Arrays.asList( "JOIN", "OUTER", "BY", "ALL" ) );

    /**
     * Whether the word is an SQL key word, in any case.
     * @param word the word
     * @return true for a key word
     */
    public static boolean isKeyword( String word )
    {
        // Locale.ROOT keeps the upper casing the same in every default locale, so lower case "in"
        // still matches "IN".
        return word != null && KEYWORD_SET.contains( word.toUpperCase( Locale.ROOT ) );
    }

    /**
     * Formats a statement: runs of white space outside of quotes become one blank, and each clause starts a new
     * line. Quoted names and strings are kept as they are.
     * @param sql the statement, can be null
     * @return the formatted statement, "" for null
     */
    public static String formatSql( String sql )
    {
        if( sql == null )
        {
            return "";
        }
        // Example: "select a  from t where b=1" becomes "select a\nfrom t\nwhere b=1".
        StringBuilder result = new StringBuilder();
        StringBuilder word = new StringBuilder();
        String previous = null;
        int i = 0;
        int length = sql.length();
        while( i < length )
        {
            char c = sql.charAt( i );
            // Quoted text goes into the current word up to its closing character, white space
            // included, so x='a  b' keeps both blanks.
            if( c == '\'' || c == '"' || c == '`' || c == '[' )
            {
                char end = c == '[' ? ']' : c;
                int close = sql.indexOf( end, i + 1 );
                // An unclosed quote takes the rest of the statement.
                close = close < 0 ? length - 1 : close;
                word.append( sql, i, close + 1 );
                i = close + 1;
            }
            else if( Character.isWhitespace( c ) )
            {
                // White space only ends a word. A run of it gives one blank, because empty words
                // are skipped.
                previous = appendWord( result, word, previous );
                i++;
            }
            else
            {
                word.append( c );
                i++;
            }
        }
        // Flushes the last word, which has no white space after it.
        appendWord( result, word, previous );
        return result.toString();
    }

    /**
     * Appends a word to the formatted statement, on a new line if it starts a clause.
     * @param result the formatted statement
     * @param word the word, emptied afterwards
     * @param previous the previous word, null at the start
     * @return the appended word, or previous if the word was empty
     */
    private static String appendWord( StringBuilder result, StringBuilder word, String previous )
    {
        if( word.length() == 0 )
        {
            return previous;
        }
        String text = word.toString();
        word.setLength( 0 );
        String upper = text.toUpperCase( Locale.ROOT );
        // No separator before the first word, so the result never starts with a line break.
        if( result.length() > 0 )
        {
            String before = previous == null ? "" : previous.toUpperCase( Locale.ROOT );
            // A continuation directly after a clause word or OUTER stays on that line: "LEFT OUTER
            // JOIN" and "INNER JOIN" stay on one line, while JOIN after a table name starts a new
            // one.
            boolean continues = ( CLAUSES.contains( before ) || before.equals( "OUTER" ) ) && CONTINUATIONS.contains( upper );
            result.append( CLAUSES.contains( upper ) && !continues ? '\n' : ' ' );
        }
        result.append( text );
        return text;
    }
}
