package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.EditorContext.ContextKind;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken.TokenKind;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaScope;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;

import java.util.ArrayList;

/**
 * An entry that holds a list of functions.
 * 
 *
 */

public class FormulaGroup extends FormulaEntry
{
    private ArrayList<FormulaFunction2> items = new ArrayList<FormulaFunction2>();

    public FormulaGroup( String name, String localized, String description, FormulaRole type, Cardinality syntax, String hidden )
    {
        super( name, localized, description, type, syntax, hidden );
    }

    /**
     * Creates a {@link FormulaGroup} with exactly one item.
     * 
     * @param group
     * @param function
     * @param hidden
     */
    public FormulaGroup( FormulaGroup group, FormulaFunction2 function, boolean hidden )
    {
        // The copy takes over the group's name, description, kind and syntax, but hidden comes
        // from the argument.
        super( group.getName(), Boolean.toString( group.isLocalized() ), group.getDescription(), group.getKind(), group.getSyntax(),
               Boolean.toString( hidden ) );

        items.clear();
        items.add( function );
    }

    /**
     * The given list is used as it is, not copied, so later changes to it show up in this group.
     */
    public FormulaGroup( FormulaGroup group, ArrayList<FormulaFunction2> items, boolean hidden )
    {
        super( group.getName(), Boolean.toString( group.isLocalized() ), group.getDescription(), group.getKind(), group.getSyntax(),
               Boolean.toString( hidden ) );
        this.items.clear();
        this.items = items;
    }

    public void addItem( FormulaFunction2 item )
    {
        items.add( item );
    }

    public ArrayList<FormulaFunction2> getItems()
    {
        return items;
    }

    /**
     * returns a sub selection of all items in this group, depending on the given
     * {@link ContextKind}. Only those items are returned whose scope has the same
     * name (case insensitive); common items are also returned for basic and crystal.
     * If no item is found, an empty list is returned.
     * 
     * @param contextKind
     * @return the matching items
     */
    public ArrayList<FormulaFunction2> filterByLanguage( ContextKind contextKind )
    {
        ArrayList<FormulaFunction2> temp = new ArrayList<FormulaFunction2>();
        for( FormulaFunction2 item : items )
        {
            FormulaScope requiredProperty = item.getScope();

            //if context is same as property, accept the formula as a match
            if( contextKind.toString().equalsIgnoreCase( requiredProperty.toString() ) )
            {
                temp.add( item );
            }
            // treat common formulae as basic or crystal formulae
            else if( requiredProperty.equals( FormulaScope.COMMON )
                     && ( contextKind.equals( ContextKind.BASIC ) || contextKind.equals( ContextKind.CRYSTAL ) ) )
            {
                temp.add( item );
            }
        }
        return temp;
    }

    /**
     * Returns the items with a non structure token containing the search text (case insensitive).
     * 
     * @param searchText
     * @return the matching items
     */
    public ArrayList<FormulaFunction2> searchItems( String searchText )
    {
        ArrayList<FormulaFunction2> temp = new ArrayList<FormulaFunction2>();
        for( FormulaFunction2 item : items )
        {
            // A function is matched at most once, on its first non-structure token whose text
            // contains the search text; structure tokens are never searched.
            for( FormulaToken term : item.getTokens() )
            {
                if( !term.getKind().equals( TokenKind.STRUCTURE ) )
                {
                    if( term.toString().toLowerCase().contains( searchText.toLowerCase() ) )
                    {
                        temp.add( item );
                        break;
                    }
                }
            }
        }
        return temp;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !super.equals( obj ) )
        {
            return false;
        }
        if( !( obj instanceof FormulaGroup ) )
        {
            return false;
        }
        FormulaGroup other = (FormulaGroup)obj;
        if( !items.equals( other.items ) )
        {
            return false;
        }
        return true;
    }

}
