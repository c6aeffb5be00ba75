package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.i18n.Messages;

/**
 * 
 * An entry listed in a category of the formula structure tree.
 * 
 *
 */
public class FormulaEntry
{
    /**
     * The kind of the entry.
     */
    private final FormulaRole kind;

    /**
     * The syntax of the entry.
     */
    private final Cardinality syntax;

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

    private boolean hidden;

    /**
     * The localized and hidden strings become true only for a case-insensitive "true"; null gives
     * false.
     */
    public FormulaEntry( String name, String localized, String description, FormulaRole type, Cardinality syntax, String hidden )
    {
        this.name = name;
        this.localized = Boolean.parseBoolean( localized );
        this.description = description;
        this.kind = type;
        this.syntax = syntax;
        this.hidden = Boolean.parseBoolean( hidden );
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
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    public FormulaRole getKind()
    {
        return kind;
    }

    public Cardinality getSyntax()
    {
        return syntax;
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

    public String getLabel()
    {
        return toString();
    }

    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Passing null throws NullPointerException, because getClass is called on it. The exact class
     * check makes a subclass never equal its base class. hashCode is not overridden.
     */
    @Override
    public boolean equals( Object object )
    {
        if( getClass() != object.getClass() )
        {
            return false;
        }
        FormulaEntry other = (FormulaEntry)object;
        if( name != null ? !name.equals( other.name ) : other.name != null )
        {
            return false;
        }
        if( localized != other.localized || hidden != other.hidden )
        {
            return false;
        }
        if( kind != other.kind )
        {
            return false;
        }
        if( syntax != other.syntax )
        {
            return false;
        }
        if( description != null ? !description.equals( other.description ) : other.description != null )
        {
            return false;
        }
        return true;
    }

}
