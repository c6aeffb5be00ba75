/*
 * Stand-in for the report engine's default value of a prompt: a value and its description.
 */
package com.inet.report;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A default value of a prompt with its description.
 */
public class DefaultValue implements Serializable
{
    private final Object value;

    private String description;

    private final int type;

    /**
     * Creates a default value.
     * @param value the value
     * @param description the description or null
     */
    public DefaultValue( Object value, String description )
    {
        this( value, description, 0 );
    }

    /**
     * Creates a default value of a value type; a string value is read as a value of that type.
     * @param value the value
     * @param description the description or null
     * @param valueType the value type, e.g. 6 number, 8 boolean, 9 date, 10 time, 11 string, 15 date time
     * @throws IllegalArgumentException if the string is no value of the value type
     */
    public DefaultValue( Object value, String description, int valueType )
    {
        this.value = value instanceof String ? parse( (String)value, valueType ) : value;
        this.description = description;
        this.type = valueType;
    }

    private static Object parse( String text, int valueType )
    {
        switch( valueType )
        {
            case 6:
            case 7:
                return Double.valueOf( text.trim() );
            case 8:
                if( !text.trim().equalsIgnoreCase( "true" ) && !text.trim().equalsIgnoreCase( "false" ) )
                {
                    throw new IllegalArgumentException( "No boolean value: " + text );
                }
                return Boolean.valueOf( text.trim() );
            case 9:
                return java.sql.Date.valueOf( text.trim() );
            case 10:
                return Time.valueOf( text.trim() );
            case 15:
                return Timestamp.valueOf( text.trim() );
            default:
                return text;
        }
    }

    /**
     * Creates a default value whose value a formula gives.
     * @param formula the formula text
     * @param description the description or null
     * @param valueType the value type
     * @param engine the engine of the prompt
     * @return the default value
     */
    public static FormulaDefaultValue createDefaultValueFromFormula( String formula, String description, int valueType, Engine engine )
    {
        FormulaField field = engine.fields.addFormulaField( "defaultvalueformula", formula, 3 );
        return new FormulaDefaultValue( field, description, valueType );
    }

    /**
     * Creates a default value whose value a formula field gives.
     * @param field the formula field
     * @param description the description or null
     * @param valueType the value type
     * @param engine the engine of the prompt
     * @return the default value
     */
    public static FormulaDefaultValue createFormulaFieldDefaultValueFromFormula( FormulaField field, String description, int valueType, Engine engine )
    {
        return new FormulaDefaultValue( field, description, valueType );
    }

    /**
     * Returns the value.
     * @return the value
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Returns the description.
     * @return the description or null
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description.
     * @param description the description
     */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * Returns the value type.
     * @return the value type
     */
    public int getType()
    {
        return type;
    }
}
