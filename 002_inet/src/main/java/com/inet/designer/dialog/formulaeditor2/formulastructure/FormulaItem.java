package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.i18n.Messages;

/**
 * The base class for all formula items in the tree.
 * 
 * 
 */

abstract class FormulaItem implements Comparable
{
    /**
     * The name of the item.
     */
    private final String name;

    /**
     * Whether the name is localized.
     */
    private final boolean localized;

    /**
     * The description of the item.
     */
    private final String description;

    /**
     * Create a new FormulaItem.
     * 
     * @param name the name
     * @param localized the localization enabled
     * @param description the description text
     */
    public FormulaItem( String name, String localized, String description )
    {
        // The localized flag is parsed from a string; any value other than a case-insensitive
        // "true", including null, gives false.
        this.name = name;
        this.localized = Boolean.parseBoolean( localized );
        this.description = description;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets boolean value of whether this item should be localized or not.
     * 
     * @return true, if it is localized
     */
    public boolean isLocalized()
    {
        return localized;
    }

    /**
     * Gets the name.
     * 
     * @return the formula name of this item
     */
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        if( localized )
        {
            return Messages.getMessage( name );
        }
        else
        {
            return name;
        }
    }

    /**
     * Items are ordered by their displayed label, which is the localized name when localized is
     * set, not by the raw name.
     */
    public int compareLabel( FormulaItem o )
    {
        return toString().compareTo( o.toString() );
    }

    public String getLabel()
    {
        return toString();
    }

    /**
     * The argument is cast without a check; passing anything that is not a FormulaItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo( Object o )
    {
        return compareLabel( (FormulaItem)o );
    }
}
