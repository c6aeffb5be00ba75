package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;

/**
 * parameters of syntax description.
 */
public class FormulaParameter extends FormulaToken
{

    /**
     * The role of the argument; it is FormulaRole.NULL when the type is unknown.
     */
    private final FormulaRole valueType;

    /**
     * Null when no default is given. Java and user functions always pass null.
     */
    private final String defaultValue;

    /**
     * Whether the argument is single, array, range and so on.
     */
    private final Cardinality valueKind;

    /**
     * description of a parameter. 
     * @param name
     * @param paramType
     * @param valueType
     * @param defaultValue
     * @param valueKind
     */
    public FormulaParameter( String name, TokenKind paramType, FormulaRole valueType, String defaultValue,
                             Cardinality valueKind )
    {
        super( name, paramType );
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        this.valueKind = valueKind;
    }

    /**
     * @return the type of data represented as parameter
     */
    public FormulaRole getType()
    {
        return valueType;
    }

    /**
     * @return the kind of data represented as parameter
     */
    public Cardinality getCardinality()
    {
        return valueKind;
    }

}
