/*
 * Stand-in for the Swing library's number field: a formatted text field for a number with a fixed count of
 * fraction digits and an optional range.
 */
package com.inet.swing.widgets;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A text field for a number. Input outside of the range set by {@link #setMinValue(Number, boolean)} and
 * {@link #setMaxValue(Number, boolean)} is not taken over.
 */
public class NumberField extends JFormattedTextField
{
    private Number min;

    private boolean minInclusive;

    private Number max;

    private boolean maxInclusive;

    /**
     * Creates a field.
     * @param fractionDigits the maximum number of fraction digits, 0 for whole numbers
     */
    public NumberField( int fractionDigits )
    {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits( fractionDigits );
        format.setParseIntegerOnly( fractionDigits == 0 );
        format.setGroupingUsed( false );
        NumberFormatter formatter = new NumberFormatter( format )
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
                if( !inRange( (Number)value ) )
                {
                    throw new ParseException( text, 0 );
                }
                return value;
            }
        };
        setFormatterFactory( new DefaultFormatterFactory( formatter ) );
        setColumns( 6 );
    }

    private boolean inRange( Number value )
    {
        double v = value.doubleValue();
        if( min != null && ( minInclusive ? v < min.doubleValue() : v <= min.doubleValue() ) )
        {
            return false;
        }
        return max == null || ( maxInclusive ? v <= max.doubleValue() : v < max.doubleValue() );
    }

    /**
     * Sets the smallest valid value.
     * @param min the value, null for no limit
     * @param inclusive whether the value itself is valid
     */
    public void setMinValue( Number min, boolean inclusive )
    {
        this.min = min;
        this.minInclusive = inclusive;
    }

    /**
     * Sets the largest valid value.
     * @param max the value, null for no limit
     * @param inclusive whether the value itself is valid
     */
    public void setMaxValue( Number max, boolean inclusive )
    {
        this.max = max;
        this.maxInclusive = inclusive;
    }

    /**
     * Returns the number.
     * @return the number, or null if the field is empty
     */
    public Number getNumber()
    {
        Object value = getValue();
        return value instanceof Number ? (Number)value : null;
    }

    /**
     * Sets the number.
     * @param number the number, or null to empty the field
     */
    public void setNumber( Number number )
    {
        setValue( number );
    }
}
