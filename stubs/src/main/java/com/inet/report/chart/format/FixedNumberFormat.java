// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

import java.text.NumberFormat;

/**
 * A number format of a fixed type: number (0), percent (1) or currency (2).
 */
public class FixedNumberFormat extends ChartFormat
{
    private final int    type;

    private Abbreviation abbreviation = Abbreviation.ABBREVIATION_NONE;

    private int          numberOfDecimalPlaces = 2;

    private boolean      useThousandSeparator = true;

    private int          minusSymbol;

    /**
     * Creates a format.
     * @param type 0 number, 1 percent, 2 currency
     */
    public FixedNumberFormat( int type )
    {
        this.type = type;
    }

    /**
     * Returns the type.
     * @return 0 number, 1 percent, 2 currency
     */
    public int getType()
    {
        return type;
    }

    /**
     * Formats a value.
     * @param value the value
     * @return the text
     */
    public String format( double value )
    {
        NumberFormat format;
        switch( type )
        {
            case 1:
                format = NumberFormat.getPercentInstance();
                break;
            case 2:
                format = NumberFormat.getCurrencyInstance();
                break;
            default:
                format = NumberFormat.getNumberInstance();
        }
        format.setMinimumFractionDigits( numberOfDecimalPlaces );
        format.setMaximumFractionDigits( numberOfDecimalPlaces );
        format.setGroupingUsed( useThousandSeparator );
        double shown = abbreviation.shorten( value );
        if( minusSymbol == 2 && shown < 0 )
        {
            return "(" + format.format( -shown ) + abbreviation.getSuffix() + ")";
        }
        return format.format( shown ) + abbreviation.getSuffix();
    }

    /**
     * Returns the abbreviation of large numbers.
     * @return the abbreviation of large numbers
     */
    public Abbreviation getAbbreviation()
    {
        return abbreviation;
    }

    /**
     * Sets the abbreviation of large numbers.
     * @param abbreviation the abbreviation of large numbers
     */
    public void setAbbreviation( Abbreviation abbreviation )
    {
        this.abbreviation = abbreviation;
    }

    /**
     * Returns the number of decimal places.
     * @return the number of decimal places
     */
    public int getNumberOfDecimalPlaces()
    {
        return numberOfDecimalPlaces;
    }

    /**
     * Sets the number of decimal places.
     * @param numberOfDecimalPlaces the number of decimal places
     */
    public void setNumberOfDecimalPlaces( int numberOfDecimalPlaces )
    {
        this.numberOfDecimalPlaces = numberOfDecimalPlaces;
    }

    /**
     * Returns the flag for the thousands separator.
     * @return the flag for the thousands separator
     */
    public boolean isUseThousandSeparator()
    {
        return useThousandSeparator;
    }

    /**
     * Sets the flag for the thousands separator.
     * @param useThousandSeparator the flag for the thousands separator
     */
    public void setUseThousandSeparator( boolean useThousandSeparator )
    {
        this.useThousandSeparator = useThousandSeparator;
    }

    /**
     * Returns the style of negative numbers: 0 leading minus, 2 parentheses.
     * @return the style of negative numbers: 0 leading minus, 2 parentheses
     */
    public int getMinusSymbol()
    {
        return minusSymbol;
    }

    /**
     * Sets the style of negative numbers: 0 leading minus, 2 parentheses.
     * @param minusSymbol the style of negative numbers: 0 leading minus, 2 parentheses
     */
    public void setMinusSymbol( int minusSymbol )
    {
        this.minusSymbol = minusSymbol;
    }
}
