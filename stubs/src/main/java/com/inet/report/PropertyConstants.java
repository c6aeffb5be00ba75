/*
 * Stand-in for the report engine's property constants: the names of the properties that property formulas set,
 * the value types the formulas must return, their default values and the constants they may use.
 */
package com.inet.report;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The properties of report components that property formulas set. The token of a property is its position in the
 * list of property names.
 */
public class PropertyConstants
{
    private static final List<String> NAMES = Arrays.asList( "drill down", "print at bottom of page", "new page before",
        "new page after", "reset pagenumber after", "suppress empty section", "underlay following section",
        "hold minimal pagefooter free", "suppress", "horizontal align", "keep together", "close border on page break",
        "can grow", "can grow count", "quick info text", "text rotation", "suppress if duplicated", "left border",
        "right border", "top border", "bottom border", "drop shadow", "border color", "background color", "font name",
        "font size", "font color", "font style", "strikeout", "underline", "font number", "glyph orientation",
        "indent first line", "left indent", "right indent", "line spacing absolute", "line spacing relative",
        "line distance", "line distance of", "line distance normal", "line distance pts", "text interpretation", "base url",
        "use system default format", "numeral language", "suppress if zero", "negative type", "use thousand separators",
        "use leading zero", "n decimal places", "rounding type", "rounding mode", "currency symbol type",
        "use one currency symbol per page", "currency position", "thousand separators symbol", "decimal separators symbol",
        "currency symbol", "zero value string", "use reverse sign for display", "allow field clipping", "currency separator",
        "boolean output type", "date order", "year type", "month type", "day type", "day of week type",
        "date windows default type", "system default time type", "system default number type", "date era type",
        "date calendar type", "date zero separator", "date first separator", "date second separator",
        "date third separator", "day of week separator", "day of week position", "day of week enclosure", "time base",
        "am pm order", "hour type", "minute type", "second type", "hour minute separator", "minute second separator",
        "am string", "pm string", "date time order", "date time separator", "link type", "target", "url", "manual format",
        "style", "line width", "color", "expand to bottom of page when printing", "corner ellipse", "vertical align",
        "can shrink", "image location", "image key", "on demand", "on demand link label", "on demand tab label", "report id",
        "x_position", "y_position", "x2_position", "y2_position", "width", "height", "classname", "item labels",
        "suppress label", "suppress total" );

    private static final List<String> BOOLEANS = Arrays.asList( "drill down", "print at bottom of page", "new page before",
        "new page after", "reset pagenumber after", "suppress empty section", "underlay following section",
        "hold minimal pagefooter free", "suppress", "keep together", "close border on page break", "can grow",
        "suppress if duplicated", "drop shadow", "strikeout", "underline", "use system default format", "suppress if zero",
        "use thousand separators", "use leading zero", "use one currency symbol per page", "use reverse sign for display",
        "allow field clipping", "expand to bottom of page when printing", "can shrink", "on demand", "suppress label",
        "suppress total" );

    private static final List<String> STRINGS = Arrays.asList( "quick info text", "font name", "base url",
        "thousand separators symbol", "decimal separators symbol", "currency symbol", "zero value string",
        "currency separator", "date zero separator", "date first separator", "date second separator", "date third separator",
        "day of week separator", "hour minute separator", "minute second separator", "am string", "pm string",
        "date time separator", "target", "url", "manual format", "image location", "image key", "on demand link label",
        "on demand tab label", "classname", "item labels" );

    private static final PropertyConstants INSTANCE = new PropertyConstants();

    private static final Map<FormulaField, Object> DEFAULTS = Collections.synchronizedMap( new WeakHashMap<>() );

    private final Map<String, List<String>> possibleValues = new HashMap<>();

    private PropertyConstants()
    {
    }

    /**
     * Returns the instance that keeps the constants that property formulas may use.
     * @return the instance
     */
    public static PropertyConstants getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the token of a property name.
     * @param name the property name
     * @return the token or -1 if it is no property name
     */
    public static int toToken( String name )
    {
        return name == null ? -1 : NAMES.indexOf( name.toLowerCase() );
    }

    /**
     * Returns the property name of a token.
     * @param token the token
     * @return the name, or the token as text if it is no property's token
     */
    public static String propertyTypeToString( int token )
    {
        return token >= 0 && token < NAMES.size() ? NAMES.get( token ) : Integer.toString( token );
    }

    /**
     * Returns the token of the property a property formula sets.
     * @param formula the formula
     * @return the token or -1
     */
    public static int getPropertyType( FormulaField formula )
    {
        return toToken( formula.getName() );
    }

    /**
     * Returns the value type a formula for a property must return.
     * @param name the property name
     * @return 8 boolean, 11 string, 6 number, or -1 if it is no property name
     */
    public static int expectedReturnValueForName( String name )
    {
        if( toToken( name ) < 0 )
        {
            return -1;
        }
        String property = name.toLowerCase();
        return BOOLEANS.contains( property ) ? 8 : STRINGS.contains( property ) ? 11 : 6;
    }

    /**
     * Returns the value type a property formula must return.
     * @param formula the formula, may be null
     * @return the value type or -1
     */
    public static int getRequiredValueType( FormulaField formula )
    {
        if( formula == null )
        {
            return -1;
        }
        return expectedReturnValueForName( formula.getName() );
    }

    /**
     * Returns the value type of a value.
     * @param value the value
     * @return 8 boolean, 11 string, 6 number or color, 9 date, 0 for null or others
     */
    static int valueTypeOf( Object value )
    {
        if( value instanceof Boolean )
        {
            return 8;
        }
        if( value instanceof String )
        {
            return 11;
        }
        if( value instanceof Number || value instanceof Color )
        {
            return 6;
        }
        return value instanceof java.util.Date ? 9 : 0;
    }

    /**
     * Returns the value of the property when its formula gives none.
     * @param formula the property formula
     * @return the default value or null
     */
    public static Object getPropertyDefault( FormulaField formula )
    {
        return DEFAULTS.get( formula );
    }

    /**
     * Sets the value of the property when its formula gives none. Without a formula nothing is kept.
     * @param formula the property formula, may be null
     * @param defaultValue the default value
     * @param valueType the value type of the default value
     */
    public static void setPropertyDefault( FormulaField formula, Object defaultValue, int valueType )
    {
        if( formula == null )
        {
            return;
        }
        DEFAULTS.put( formula, defaultValue );
        formula.valueType = valueType;
    }

    /**
     * Copies a property formula for a component of an engine.
     * @param formula the formula
     * @param engine the engine
     * @return the copy
     * @throws ReportException if it can not be copied
     */
    public static FormulaField copyFormulaField( FormulaField formula, Engine engine ) throws ReportException
    {
        FormulaField copy = engine.fields.addFormulaField( formula.getName(), formula.getFormula(), formula.getFormulaType() );
        copy.setSyntax( formula.getSyntax() );
        copy.setNullBehavior( formula.getNullBehavior() );
        copy.valueType = formula.getValueType();
        if( DEFAULTS.containsKey( formula ) )
        {
            DEFAULTS.put( copy, DEFAULTS.get( formula ) );
        }
        return copy;
    }

    /**
     * Sets the values a property may take, shown as constants in the formula editor.
     * @param name the property name
     * @param values the values
     */
    public void addPossiblePropertyValues( String name, List<String> values )
    {
        possibleValues.put( name, new ArrayList<>( values ) );
    }

    /**
     * Returns the constants a formula for a property may use.
     * @param name the property name
     * @return the constants, empty if none are known
     */
    public List<String> getAllowedFormulaConstants( String name )
    {
        List<String> values = possibleValues.get( name );
        return values == null ? new ArrayList<>() : new ArrayList<>( values );
    }
}
