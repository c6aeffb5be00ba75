/*
 * One language's syntax for an entry, made of its scope and the ordered tokens that form the call.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaScope;

import java.util.ArrayList;

/**
 * the syntax description of an entry for one language, a list of tokens.
 */
public class FormulaFunction2
{

    private final FormulaScope syntax;

    /**
     * getTokens returns this list itself, so changes made through it change this syntax.
     */
    private ArrayList<FormulaToken> items = new ArrayList<FormulaToken>();

    public FormulaFunction2( FormulaScope syntax )
    {
        this.syntax = syntax;
    }

    public void addItem( FormulaToken item )
    {
        items.add( item );
    }

    public ArrayList<FormulaToken> getTokens()
    {
        return items;
    }

    public FormulaScope getScope()
    {
        return syntax;
    }

    @Override
    public boolean equals( Object object )
    {
        if( object instanceof FormulaFunction2 == false )
        {
            return false;
        }
        FormulaFunction2 f = (FormulaFunction2)object;
        // The scope is compared by identity, which is enough for enum constants; tokens are
        // compared in order through list equality.
        if( syntax != f.syntax || !items.equals( f.items ) )
        {
            return false;
        }
        return true;
    }

}
