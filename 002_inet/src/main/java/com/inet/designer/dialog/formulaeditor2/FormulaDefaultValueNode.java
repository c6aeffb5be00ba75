package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaField;

/**
 * This implementation generates default names.
 */
public class FormulaDefaultValueNode extends FormulaFieldItem
{

    /**
     * This field contains a list of unacceptable names for this formula.
     */
    private String[] excludedNames;

    private FormulaField field;

    private final boolean nameEditable;

    /**
     * @param formula
     */
    public FormulaDefaultValueNode( FormulaField formula, String defaultName, String[] excludedName, boolean isDefaultVal,
            boolean nameEditable )
    {
        super( formula, isDefaultVal );
        this.excludedNames = excludedName;
        this.field = formula;
        this.nameEditable = nameEditable;
        // A name already set on the item is kept as it is, even when it appears in the excluded
        // list. Only an empty or null name is filled in.
        if( getName() == null || "".equals( getName() ) )
        {
            if( defaultName != null )
            {
                // The field keeps its own name if it has one, so it can differ from the name shown
                // by this item.
                if( field.getName() == null )
                {
                    field.setName( defaultName );
                }
                super.setName( defaultName );
            }
            else
            {
                generateDefaultName();
            }
        }
    }

    /**
     * Generates a default name that is not contained in the list of unacceptable names and sets it.
     */
    private void generateDefaultName()
    {
        String defaultName = Messages.getMessage( "FormulaEditor.newPropertySortingFormula" );
        if( excludedNames != null )
        {
            // Each pass rescans the whole list. With excluded names "X" and "X 1" and base "X",
            // the first pass hits "X", the second hits "X 1", and "X 2" is taken. A null or empty
            // list leaves the base name.
            boolean found = true;
            int suffix = 1;
            while( found )
            {
                found = false;
                for( String name : excludedNames )
                {
                    if( defaultName.equals( name ) )
                    {
                        found = true;
                        break;
                    }
                }

                if( found )
                {
                    // Suffixes start at 1, and the base name itself is never suffixed.
                    defaultName = Messages.getMessage( "FormulaEditor.newPropertySortingFormula" ) + " " + suffix;
                    suffix++;
                }
            }
        }
        if( field.getName() == null )
        {
            field.setName( defaultName );
        }
        super.setName( defaultName );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String defaultName()
    {
        return field.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUniqueName()
    {
        // The excluded names can only turn a unique result into a non-unique one, never the other
        // way round.
        boolean returnValue = super.isUniqueName();
        if( returnValue && excludedNames != null ) // if this formula name exists in the list of unacceptable names
        {
            for( String name : excludedNames )
            {
                if( getName().equals( name ) )
                {
                    return false;
                }
            }
        }
        return returnValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorItem.Kind getKind()
    {
        return EditorItem.Kind.FIELDPROPERTIES;
    }

    /**
     * Returns the list of unacceptable names for this formula.
     * @return the excluded names, can be null
     */
    public String[] getExcludedNames()
    {
        return excludedNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNameEditable()
    {
        return nameEditable;
    }

}
