package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.SQLField;

/**
 * A state for a SQLField which saves the initial state of the sql expression field.
 */
public class SQLFieldState
{
    /**
     * the name of the sql expression field
     */
    private String name;

    /**
     * the initial formula of the sql expression field
     */
    private String formula;

    /**
     * the initial sql expression field.
     */
    private SQLField field;

    /**
     * the runtime mismatch, which is set by {@link #matches(SQLField)}
     */
    private String mismatch = null;

    /**
     * create a new instance of SQLFieldState with the given {@link SQLField}.
     *
     * @param field the {@link SQLField}
     */
    public SQLFieldState( SQLField field )
    {
        // Only the name and the SQL expression are captured. There is no restore here.
        this.field = field;
        this.name = field.getName();
        this.formula = field.getSQLExpression();
    }

    /**
     * Checks if the given {@link SQLField} has the same formula and name like this state field.
     *
     * @param field the {@link SQLField} field
     * @return true if the given {@link SQLField} has the same formula and name like this state field, false otherwise.
     */
    public boolean matches( SQLField field )
    {
        // The first difference is recorded, formula before name. Both comparisons are null-safe.
        if( formula != null )
        {
            if( !formula.equals( field.getSQLExpression() ) )
            {
                mismatch = "Formula";
                return false;
            }
        }
        else
        {
            if( field.getSQLExpression() != null )
            {
                mismatch = "Formula";
                return false;
            }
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
}
