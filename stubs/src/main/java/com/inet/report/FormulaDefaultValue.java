/*
 * Stand-in for the report engine's default value of a prompt that a formula gives; evaluates nothing.
 */
package com.inet.report;

/**
 * A default value of a prompt whose value a formula field gives.
 */
public class FormulaDefaultValue extends DefaultValue
{
    private final FormulaField field;

    /**
     * Creates the default value.
     * @param field the formula field
     * @param description the description or null
     * @param valueType the value type
     */
    FormulaDefaultValue( FormulaField field, String description, int valueType )
    {
        super( null, description, valueType );
        this.field = field;
    }

    /**
     * Returns the formula field that gives the value.
     * @return the formula field
     */
    public FormulaField getUnderlyingFormulaField()
    {
        return field;
    }

    /**
     * Returns the text of the formula.
     * @return the formula text
     */
    public String getFormulaText()
    {
        return field.getFormula();
    }
}
