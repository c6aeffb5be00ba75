package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.formula.userfunctions.UserFunction;

/**
 * A state for a UserFunction which saves the initial state of the user function.
 */
public class UserFunctionState
{
    /**
     * the initial name of the user function field
     */
    private String name;

    /**
     * the initial syntax of the user function field
     */
    private int syntax;

    /**
     * the initial formula of the user function field
     */
    private String formula;

    /**
     * the initial description of the user function
     */
    private String description;

    /**
     * the user function field
     */
    private UserFunction function;

    /**
     * the mismatch, which is set by {@link #matches(UserFunction)}
     */
    private String mismatch = null;

    /**
     * Creates a new instance with remebering the given user function.
     *
     * @param function the user function to remember.
     */
    public UserFunctionState(UserFunction function)
    {
        // Takes a snapshot of name, syntax, formula and description for later comparison.
        this.function = function;
        this.name = function.getName();
        this.syntax = function.getSyntax();
        this.formula = function.getFormula();
        this.description = function.getDescription();
    }

    /**
     * Checks if the given {@link UserFunction} has the same properties like this state fields.
     *
     * @param field the user function field
     * @return true if the given {@link UserFunction} has the same properties like this state field, false otherwise.
     */
    public boolean matches(UserFunction field)
    {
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
        // Unlike the other fields, the name is compared without a null check, so a null stored
        // name throws a NullPointerException.
        if( !name.equals( field.getName() ) )
        {
            mismatch = "Name";
            return false;
        }
        // Field order: formula, name, description, syntax. mismatch holds the first one that
        // differs.
        if( description != null )
        {
            if( !description.equals( field.getDescription() ) )
            {
                mismatch = "Description";
                return false;
            }
        }
        else
        {
            if( field.getDescription() != null )
            {
                mismatch = "Description";
                return false;
            }
        }
        if( syntax != field.getSyntax() )
        {
            mismatch = "Syntax";
            return false;
        }
        mismatch = null;
        return true;
    }
}
