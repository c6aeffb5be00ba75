/*
 * Keyword entry of the formula structure tree whose label is always shown in upper case, whether
 * it comes from a localized message or from the raw name. Its copy constructor takes every field,
 * including the hidden flag, from another keyword.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.i18n.Messages;

/**
 * A keyword entry, displayed in upper case.
 * 
 *
 */

public class FormulaKeyword extends FormulaEntry
{
    public FormulaKeyword( String name, String localized, String description, FormulaRole type, Cardinality syntax, String hidden )
    {
        super( name, localized, description, type, syntax, hidden );
    }

    public FormulaKeyword( FormulaKeyword other )
    {
        // Localized and hidden are turned back into strings because the superclass constructor
        // parses them with Boolean.parseBoolean.
        super( other.getName(), Boolean.toString( other.isLocalized() ), other.getDescription(), other.getKind(), other.getSyntax(),
               Boolean.toString( other.isHidden() ) );
    }

    @Override
    public String toString()
    {
        if( isLocalized() )
        {
            //display all keywords in uppercase
            return Messages.getMessage( getName() ).toUpperCase();
        }
        else
        {
            //display all keywords in uppercase
            return getName().toUpperCase();
        }
    }

    @Override
    public String getLabel()
    {
        return toString();
    }
}
