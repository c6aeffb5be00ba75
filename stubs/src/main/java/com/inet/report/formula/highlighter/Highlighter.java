// Stand-in for the report engine's formula syntax highlighter: splits formula text into highlighted tokens.
package com.inet.report.formula.highlighter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;

/**
 * Splits a formula text into tokens: comments, strings, field references, numbers, reserved words, functions, variables and operators.
 */
public class Highlighter
{
    private static final Set<String> RESERVED = new HashSet<>( Arrays.asList( "if", "then", "else", "and", "or", "not", "xor", "local", "global",
                                                                            "shared", "numbervar", "stringvar", "booleanvar", "currencyvar",
                                                                            "datevar", "timevar", "datetimevar", "array", "function", "while",
                                                                            "do", "for", "to", "step", "select", "case", "default", "exit",
                                                                            "true", "false", "in", "like", "mod" ) );

    /**
     * Returns a highlighter for the formulas of a report.
     * @param engine the report
     * @return the highlighter
     */
    public static Highlighter getHighlighter( Engine engine )
    {
        return new Highlighter();
    }

    /**
     * Returns the tokens of the formula text of a field.
     * @param field the formula field
     * @return the tokens
     */
    public List<Descriptor> getHighlights( FormulaField field )
    {
        return getHighlights( field.getFormula() );
    }

    /**
     * Returns the tokens of a formula text that belongs to a field.
     * @param field the field
     * @param text the formula text
     * @param payload the data the formula belongs to, or null
     * @return the tokens
     */
    public List<Descriptor> getHighlights( Field field, String text, Object payload )
    {
        return getHighlights( text );
    }

    /**
     * Returns the tokens of a formula text.
     * @param text the formula text, null for none
     * @return the tokens
     */
    public List<Descriptor> getHighlights( String text )
    {
        List<Descriptor> result = new ArrayList<>();
        if( text == null )
        {
            return result;
        }
        int line = 0;
        int pos = 0;
        while( pos < text.length() )
        {
            char c = text.charAt( pos );
            int end = pos + 1;
            Descriptor.TYPE type;
            if( c == '\n' )
            {
                line++;
                pos++;
                continue;
            }
            if( Character.isWhitespace( c ) )
            {
                pos++;
                continue;
            }
            if( text.startsWith( "//", pos ) )
            {
                end = text.indexOf( '\n', pos );
                end = end < 0 ? text.length() : end;
                type = Descriptor.TYPE.comment;
            }
            else if( c == '\'' || c == '"' )
            {
                end = closing( text, pos, c );
                type = Descriptor.TYPE.string;
            }
            else if( c == '{' )
            {
                end = closing( text, pos, '}' );
                type = Descriptor.TYPE.fieldReference;
            }
            else if( Character.isDigit( c ) )
            {
                while( end < text.length() && ( Character.isDigit( text.charAt( end ) ) || text.charAt( end ) == '.' ) )
                {
                    end++;
                }
                type = Descriptor.TYPE.number;
            }
            else if( Character.isLetter( c ) || c == '_' )
            {
                while( end < text.length() && ( Character.isLetterOrDigit( text.charAt( end ) ) || text.charAt( end ) == '_' ) )
                {
                    end++;
                }
                int next = end;
                while( next < text.length() && text.charAt( next ) == ' ' )
                {
                    next++;
                }
                if( RESERVED.contains( text.substring( pos, end ).toLowerCase( Locale.ROOT ) ) )
                {
                    type = Descriptor.TYPE.reservedWord;
                }
                else if( next < text.length() && text.charAt( next ) == '(' )
                {
                    type = Descriptor.TYPE.function;
                }
                else
                {
                    type = Descriptor.TYPE.variable;
                }
            }
            else if( "+-*/=<>&^%:;,()[]".indexOf( c ) >= 0 )
            {
                type = Descriptor.TYPE.operator;
            }
            else
            {
                type = Descriptor.TYPE.unknown;
            }
            result.add( new Descriptor( pos, end - pos, line, type ) );
            for( int i = pos; i < end; i++ )
            {
                if( text.charAt( i ) == '\n' )
                {
                    line++;
                }
            }
            pos = end;
        }
        return result;
    }

    /**
     * Returns the offset after the closing character of a token, or the end of the text.
     */
    private static int closing( String text, int pos, char close )
    {
        int end = text.indexOf( close, pos + 1 );
        return end < 0 ? text.length() : end + 1;
    }
}
