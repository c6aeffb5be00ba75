package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.FormulaField;

/**
 * A state for a FormulaField which saves the initial state of the formula field.
 */
public class FormulaFieldState
{

    /**
     * The initial formula field name.
     */
    private String name;

    /**
     * The initial syntax of the formula field.
     */
    private int syntax;

    /**
     * The initial null behavior of the formula field.
     */
    private int nullBehavior;

    /**
     * The initial formula of the formula field.
     */
    private String formula;

    /**
     * The formula field.
     */
    private FormulaField field;

    /**
     * The reason why the state does not match the field given via {@link #matches(FormulaField)}.
     */
    private String mismatch = null;

    /**
     * Creates a new instance.
     *
     * @param field the field to remember.
     */
    public FormulaFieldState(FormulaField field)
    {
        // Takes a snapshot of name, syntax, null behavior and formula, which matches and restore
        // later compare against or write back.
        this.field = field;
        this.name = field.getName();
        this.syntax = field.getSyntax();
        this.nullBehavior = field.getNullBehavior();
        this.formula = field.getFormula();
    }

    /**
     * Checks if the field matches this state or not.
     *
     * @param field the field to check.
     * @return true if all is the same in this state and in the given formula field.
     */
    public boolean matches(FormulaField field)
    {
        // Checks run in the order formula, syntax, null behavior, name. The first difference found
        // is recorded in mismatch, and null values are compared null-safely.
        if( formula != null )
        {
            if( !formula.equals( field.getFormula() ) )
            {
                mismatch = "Formula";
                return false;
            }
        }
        else
        {
            if( field.getFormula() != null )
            {
                mismatch = "Formula";
                return false;
            }
        }
        if( syntax != field.getSyntax() )
        {
            mismatch = "Syntax";
            return false;
        }
        if( nullBehavior != field.getNullBehavior() )
        {
            mismatch = "NullBehavior";
            return false;
        }
        if( name == null )
        {
            if( field.getName() != null )
            {
                mismatch = "Name";
                return false;
            }
        }
        else
        {
            if( !name.equals( field.getName() ) )
            {
                mismatch = "Name";
                return false;
            }
        }
        mismatch = null;
        return true;
    }

    /**
     * Restores the state for the previous stored formula field.
     */
    public void restore()
    {
        // All four properties are written back in this order; the name goes first, before the
        // formula.
        field.setName( name );
        field.setSyntax( syntax );
        field.setNullBehavior( nullBehavior );
        field.setFormula( formula );
    }

    /**
     * Gets the reason why the state does not match the field given via {@link #matches(FormulaField)}
     *
     * @return the name of the property that does not match or null if the state does match.
     */
    public String getMismatch()
    {
        return mismatch;
    }

}
