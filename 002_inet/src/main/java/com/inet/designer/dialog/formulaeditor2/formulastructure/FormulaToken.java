/*
 * Pairs a piece of formula text with a TokenKind; FormulaGroup.searchItems uses both to search the
 * text of every token whose kind is not STRUCTURE.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

/**
 * A token of a formula together with its kind.
 * 
 */

public class FormulaToken
{
    public enum TokenKind
    {
        OPERATOR,

        STRUCTURE,

        PARAMETER;
    }

    private final String text;

    private final TokenKind kind;

    public FormulaToken( String text, TokenKind kind )
    {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public String toString()
    {
        // Returns the raw text, which is what searches compare against.
        return text;
    }

    public TokenKind getKind()
    {
        return this.kind;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof FormulaToken ) )
        {
            return false;
        }
        FormulaToken other = (FormulaToken)obj;
        // Two tokens are equal when their text matches (null equals null) and their kinds are the
        // same.
        if( text != null ? !text.equals( other.text ) : other.text != null )
        {
            return false;
        }
        if( kind != other.kind )
        {
            return false;
        }
        return true;
    }
}
