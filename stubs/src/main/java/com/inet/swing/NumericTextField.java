/*
 * Stand-in for the Swing library's numeric text field: a formatted text field for numbers.
 */
package com.inet.swing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import com.inet.swing.widgets.TristateComponent;

/**
 * A text field that edits a number in a {@link DecimalFormat}. Its value is a {@link Number}.
 */
public class NumericTextField extends JFormattedTextField implements TristateComponent
{
    private DecimalFormat format;

    private boolean onlyPositive;

    private boolean tristate;

    /**
     * Creates an empty field with the default number format.
     */
    public NumericTextField()
    {
        this( null, 0, null );
    }

    /**
     * Creates an empty field.
     * @param columns the number of columns
     * @param format the format, null for the default number format
     */
    public NumericTextField( int columns, DecimalFormat format )
    {
        this( null, columns, format );
    }

    /**
     * Creates a field.
     * @param text the start text, or null
     * @param columns the number of columns
     * @param format the format, null for the default number format
     */
    public NumericTextField( String text, int columns, DecimalFormat format )
    {
        setFormat( format );
        setColumns( columns );
        if( text != null )
        {
            setText( text );
        }
    }

    /**
     * Returns the format.
     * @return the format
     */
    public DecimalFormat getFormat()
    {
        return format;
    }

    /**
     * Sets the format.
     * @param format the format, null for the default number format
     */
    public void setFormat( DecimalFormat format )
    {
        NumberFormat nf = format != null ? format : NumberFormat.getNumberInstance();
        this.format = nf instanceof DecimalFormat ? (DecimalFormat)nf : new DecimalFormat();
        NumberFormatter formatter = new NumberFormatter( this.format )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Object stringToValue( String text ) throws ParseException
            {
                if( text == null || text.trim().isEmpty() )
                {
                    return null;
                }
                Object value = super.stringToValue( text );
                if( onlyPositive && value instanceof Number && ( (Number)value ).doubleValue() < 0 )
                {
                    throw new ParseException( text, 0 );
                }
                return value;
            }
        };
        setFormatterFactory( new DefaultFormatterFactory( formatter ) );
    }

    /**
     * Sets whether only numbers that are not negative are valid.
     * @param onlyPositive true to refuse negative numbers
     */
    public void setOnlyPositivNumbersAllowed( boolean onlyPositive )
    {
        this.onlyPositive = onlyPositive;
    }

    /**
     * Parses the current text with the format.
     * @return the number, or null if the field is empty
     * @throws ParseException if the text is not a number
     */
    public Number getNumberValue() throws ParseException
    {
        String text = getText().trim();
        return text.isEmpty() ? null : parse( text );
    }

    /**
     * Parses the current text with the format.
     * @return the value
     * @throws ParseException if the text is empty or not a number
     */
    public Double getDoubleValue() throws ParseException
    {
        return Double.valueOf( parse( getText().trim() ).doubleValue() );
    }

    /**
     * Parses the whole text with the format.
     * @param text the text
     * @return the number
     * @throws ParseException if the text is not a number or has more after it
     */
    private Number parse( String text ) throws ParseException
    {
        ParsePosition position = new ParsePosition( 0 );
        Number number = format.parse( text, position );
        if( number == null || position.getIndex() < text.length() )
        {
            throw new ParseException( text, position.getIndex() );
        }
        return number;
    }

    /**
     * Sets the value while the client property "SILENT" is true, so that listeners can ignore the change.
     * @param value the value
     */
    public void setValueSilent( long value )
    {
        putClientProperty( "SILENT", Boolean.TRUE );
        try
        {
            setValue( value );
        }
        finally
        {
            putClientProperty( "SILENT", null );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTristate()
    {
        return tristate;
    }

    /**
     * {@inheritDoc} In the tristate the field is empty.
     */
    @Override
    public void setTristate( boolean tristate )
    {
        this.tristate = tristate;
        if( tristate )
        {
            setValue( null );
        }
    }
}
