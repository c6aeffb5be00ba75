package com.inet.designer.dialog.prompt;

import com.inet.viewer.PromptValue;

import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Converts the text of a prompt value editor into a value of the prompt's value type and back. Value type 6 is a
 * number, 7 a currency, 8 a boolean; all other types keep their text.
 */
class ValueConverter
{
    /**
     * Parses the entered text.
     * 
     * @param text the entered text, not null
     * @param valueType the value type
     * @return the value: a Double for numbers and currencies, a Boolean for booleans, else the text
     * @throws ParseException if the text is not a value of the type
     */
    static Object parseValue( String text, int valueType ) throws ParseException
    {
        switch( valueType )
        {
            case 6:
            case 7:
                String number = text.trim();
                ParsePosition pos = new ParsePosition( 0 );
                Number value = PromptValue.NUMBERFORMAT.parse( number, pos );
                // The whole text must be consumed. For example, "12abc" parses 12 but stops at
                // index 2, not 5, and is rejected instead of being silently truncated.
                if( value == null || pos.getIndex() != number.length() )
                {
                    // The error index is set when parsing fails at once. Otherwise the position of
                    // the first unparsed character is reported.
                    throw new ParseException( text, pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex() );
                }
                // The result is always a Double, even when the format returns a Long for whole
                // numbers such as "12".
                return Double.valueOf( value.doubleValue() );
            case 8:
                // Only "true" and "false" are accepted, in any case and with blanks around them.
                // Any other text fails at index 0.
                if( text.trim().equalsIgnoreCase( "true" ) )
                {
                    return Boolean.TRUE;
                }
                if( text.trim().equalsIgnoreCase( "false" ) )
                {
                    return Boolean.FALSE;
                }
                throw new ParseException( text, 0 );
            default:
                // Other types keep the text exactly, including blanks. Only parseAppliedValue
                // trims them.
                return text;
        }
    }

    /**
     * Parses a non-empty text that is applied to the prompt, e.g. a limit of its range. Surrounding blanks are
     * dropped.
     * 
     * @param text the entered text, not empty
     * @param valueType the value type
     * @return the value, see {@link #parseValue(String, int)}
     * @throws ParseException if the text is not a value of the type
     */
    static Object parseAppliedValue( String text, int valueType ) throws ParseException
    {
        return parseValue( text.trim(), valueType );
    }

    /**
     * Formats a value for the text field.
     * 
     * @param value the value, not null
     * @param valueType the value type
     * @return the text to show
     */
    static String formatValue( Object value, int valueType )
    {
        // Only numbers of types 6 and 7 use the prompt number format. Any other value, including a
        // number of another type, shows its toString.
        if( value instanceof Number && ( valueType == 6 || valueType == 7 ) )
        {
            return PromptValue.NUMBERFORMAT.format( ( (Number)value ).doubleValue() );
        }
        return value.toString();
    }
}
