/*
 * Function entry of the formula tree that adds a report-dependence flag to the entry data and
 * syntax list kept by its group base. It renders itself as its name, followed by the tokens of its
 * syntax when it has exactly one.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;

import java.util.ArrayList;

/**
 * A entry of a formulatree node, 
 * combining a name, description and helpkey with syntax information
 */
public class FormulaFunction extends FormulaGroup
{

    private boolean reportDependent = false;

    /**
     * Copy constructors that pass the source entry and the chosen syntax or syntaxes to the base,
     * then set the flag.
     */
    public FormulaFunction( FormulaFunction f, FormulaFunction2 func, boolean rd, boolean filteredCopy )
    {
        super( f, func, filteredCopy );
        this.reportDependent = rd;
    }

    public FormulaFunction( FormulaFunction f, ArrayList<FormulaFunction2> func, boolean rd, boolean filteredCopy )
    {
        super( f, func, filteredCopy );
        this.reportDependent = rd;
    }

    /**
     * @param name
     * @param localize
     * @param desc
     * @param type
     * @param kind
     * @param reportDependent
     */
    public FormulaFunction( String name, String localize, String desc, FormulaRole type, Cardinality kind,
                            String reportDependent, String deprecated )
    {
        super( name, localize, desc, type, kind, deprecated );
        // Only "true", ignoring case, gives true; null or any other text gives false.
        this.reportDependent = Boolean.parseBoolean( reportDependent );
    }

    @Override
    public String toString()
    {
        ArrayList<FormulaFunction2> syntax = getItems();
        StringBuilder s = new StringBuilder();
        s.append( getName() );
        //parameters are only displayed for a single syntax
        if( syntax.size() == 1 )
        {
            // Example: tokens a and b give name( a , b ), where each part is the token's own
            // toString.
            appendParameters( syntax, s );
        }
        return s.toString();
    }

    private void appendParameters( ArrayList<FormulaFunction2> syntax, StringBuilder s )
    {
        // All tokens are listed, operators and structure tokens as well as parameters; an empty
        // list leaves just the name.
        ArrayList<FormulaToken> items = syntax.get( 0 ).getTokens();
        if( items.size() == 0 )
        {
            return;
        }
        s.append( "( " );
        boolean isStart = true;
        for( FormulaToken t : items )
        {
            if( !isStart )
            {
                s.append( ", " );
            }
            s.append( t ).append( " " );
            isStart = false;
        }
        s.append( ")" );
    }

    /**
     * @return true, if the function depends on the report
     */
    public boolean isReportDependent()
    {
        return reportDependent;
    }

    @Override
    public boolean equals( Object object )
    {
        // Equal only when the base fields match, the other object is a FormulaFunction, and both
        // flags agree.
        if( super.equals( object ) )
        {
            if( object instanceof FormulaFunction )
            {
                FormulaFunction f = (FormulaFunction)object;
                if( reportDependent != f.reportDependent )
                {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

}
