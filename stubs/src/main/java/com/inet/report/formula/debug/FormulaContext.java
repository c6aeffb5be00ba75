// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.userfunctions.UserFunction;

/**
 * The formula to debug and where it is used.
 */
public class FormulaContext
{
    private final IFormulaData formula;

    private final Object       payload;

    private final Field        field;

    /**
     * Creates the context of a formula field.
     * @param formula the formula field
     * @param payload the data the formula belongs to, e.g. the property of a property formula, or null
     * @param field the field of the element the formula belongs to, or null
     */
    public FormulaContext( FormulaField formula, Object payload, Field field )
    {
        this.formula = formula;
        this.payload = payload;
        this.field = field;
    }

    /**
     * Creates the context of a user function.
     * @param function the function
     */
    public FormulaContext( UserFunction function )
    {
        this( (IFormulaData)function, null, null );
    }

    private FormulaContext( IFormulaData formula, Object payload, Field field )
    {
        this.formula = formula;
        this.payload = payload;
        this.field = field;
    }

    /**
     * Returns the formula.
     * @return the formula field or user function
     */
    public IFormulaData getFormula()
    {
        return formula;
    }

    /**
     * Returns the data the formula belongs to.
     * @return the payload or null
     */
    public Object getPayload()
    {
        return payload;
    }

    /**
     * Returns the field of the element the formula belongs to.
     * @return the field or null
     */
    public Field getField()
    {
        return field;
    }
}
