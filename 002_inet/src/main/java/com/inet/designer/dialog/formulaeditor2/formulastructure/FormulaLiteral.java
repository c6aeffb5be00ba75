package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;
import com.inet.designer.i18n.Messages;

/**
 * the single usuall items of the structure tree, which have no children
 */
public class FormulaLiteral extends FormulaEntry
{

    /**
     * @param name
     * @param localize
     * @param desc
     * @param type
     * @param kind
     * @param deprecated
     */
    public FormulaLiteral( String name, String localize, String desc, FormulaRole type, Cardinality kind,
                           String deprecated )
    {
        super( name, localize, desc, type, kind, deprecated );
    }

    public FormulaLiteral( FormulaLiteral f )
    {
        super( f.getName(), Boolean.toString( f.isLocalized() ), f.getDescription(), f.getKind(), f.getSyntax(),
               Boolean.toString( f.isHidden() ) );
    }

    @Override
    public String toString()
    {
        if( isLocalized() )
        {
            // Localized names are keys looked up through Messages. Upper-casing uses the default
            // locale, unlike the Locale.US conversion in FormulaConstants.
            return Messages.getMessage( getName() ).toUpperCase();
        }
        return getName().toUpperCase();
    }

    @Override
    public String getLabel()
    {
        // The label is always the upper-cased name, the same as toString.
        return toString();
    }

}
