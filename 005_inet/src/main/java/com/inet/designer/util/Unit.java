package com.inet.designer.util;

import com.inet.designer.i18n.Msg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Units to work with in the designer.
 */
public class Unit
{
    /**
     * The resource key of the unit
     */
    String unitKey;

    /**
     * The unit name (for custom units)
     */
    private String name;

    /**
     * The conversion rate
     */
    private double twipsPerUnit;

    /**
     * Whether the unit is a metric unit
     */
    private boolean metric;

    /**
     * The format which is used for the unit
     */
    private DecimalFormat format;

    /**
     * One inch is 72 points of 20 twips each: 20 * 72 = 1440 twips.
     */
    public final static Unit UNIT_INCH = new Unit( "unit.inch", 20 * 72, false, "#####0.##" );

    public final static Unit UNIT_POINT = new Unit( "unit.points", 20, false, "#####0.#" );

    /**
     * 1440 twips per inch / 2.54 cm per inch = about 566.93 twips per cm; millimetres are one
     * tenth of that.
     */
    public final static Unit UNIT_CM = new Unit( "unit.cm", 566.9291338582677, true, "#####0.##" );

    public final static Unit UNIT_MM = new Unit( "unit.mm", 56.69291338582677, true, "#####0.#" );

    public final static Unit UNIT_TWIPS = new Unit( "unit.twips", 1, false, "#####0" );

    /**
     * One pixel is taken as 15 twips, the same rate convertPixelToUnit uses.
     */
    public final static Unit UNIT_PIXEL = new Unit( "unit.pixel", 15, false, "#.##" );

    /**
     * The rate comes from the grid options at each call, so conversions follow the current grid
     * size instead of the value passed here.
     */
    public final static Unit UNIT_GRID_X = new Unit( "unit.grid", 1, false, "#.##" )
    {
        @Override
        public double getTwipsPerUnit()
        {
            return com.inet.designer.dialog.designeroptions.GridOptions.getGridSizeX();
        }

        @Override
        public double getTwipsPerUnitY()
        {
            return com.inet.designer.dialog.designeroptions.GridOptions.getGridSizeY();
        }
    };

    public final static Unit UNIT_GRID_Y = new Unit( "unit.grid", 2, false, "#.##" )
    {
        @Override
        public double getTwipsPerUnit()
        {
            return com.inet.designer.dialog.designeroptions.GridOptions.getGridSizeY();
        }
    };

    /**
     * Lookup table for getUnit; it holds no grid units, so a stored grid key is not resolved to a
     * shared instance.
     */
    public final static Unit[] UNITS = new Unit[] { UNIT_INCH, UNIT_CM, UNIT_MM, UNIT_POINT, UNIT_PIXEL, UNIT_TWIPS };

    private static ArrayList<Unit> availableUnits;

    /**
     * Cached format objects for formatting whole numbers
     */
    private static DecimalFormat wholeNumberFormat = new DecimalFormat( "##0" );

    /**
     * Cached format objects for formatting decimal numbers
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat( "##0.0" );

    /**
     * Cached format objects for formatting decimal numbers
     */
    private static DecimalFormat twoDecimalFormat = new DecimalFormat( "##0.00" );

    /**
     * The format patterns of the units, by resource key
     */
    private static final HashMap<String, String> formatPatterns = new HashMap<>();

    /**
     * This block runs after the unit constants above are built; those use the constructor that
     * takes the pattern directly and do not read this map.
     */
    static
    {
        formatPatterns.put( UNIT_CM.unitKey, "#####0.##" );
        formatPatterns.put( UNIT_MM.unitKey, "#####0.#" );
        formatPatterns.put( UNIT_INCH.unitKey, "#####0.##" );
        formatPatterns.put( UNIT_POINT.unitKey, "#####0.#" );
        formatPatterns.put( UNIT_TWIPS.unitKey, "#####0" );
        formatPatterns.put( UNIT_PIXEL.unitKey, "#.##" );
        formatPatterns.put( UNIT_GRID_X.unitKey, "#.##" );
        formatPatterns.put( UNIT_GRID_Y.unitKey, "#.##" );
    }

    /**
     * @param name the unit name or the resource key
     * @param twipsPerUnit the conversion rate
     * @param metric whether the unit is a metric unit
     * @param realName true if name is the unit name, false if it is the resource key
     */
    Unit( String name, double twipsPerUnit, boolean metric, boolean realName )
    {
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        // Exactly one of name and unitKey is set; the other stays null, which toString and equals
        // rely on.
        if( realName )
        {
            this.name = name;
        }
        else
        {
            this.unitKey = name;
        }
        initFormat();
    }

    /**
     * @param key the resource key of the unit
     * @param twipsPerUnit the conversion rate
     * @param metric whether the unit is a metric unit
     */
    Unit( String key, double twipsPerUnit, boolean metric )
    {
        this.unitKey = key;
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        initFormat();
    }

    private Unit( String key, double twipsPerUnit, boolean metric, String format )
    {
        this.unitKey = key;
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        this.format = new DecimalFormat( format );
    }

    /**
     * Units whose key has no pattern, including custom units without a key, get a locale-default
     * DecimalFormat.
     */
    private void initFormat()
    {
        final String patern = formatPatterns.get( unitKey );
        if( patern == null )
        {
            format = new DecimalFormat();
        }
        else
        {
            format = new DecimalFormat( patern );
        }
    }

    /**
     * A static getter for the available units.
     * 
     * @return all available units.
     */
    public static ArrayList<Unit> getAvailableUnits()
    {
        // Built once on first call and then shared; callers get the same list object each time.
        if( availableUnits == null )
        {
            availableUnits = new ArrayList<Unit>();
            availableUnits.add( UNIT_INCH );
            availableUnits.add( UNIT_CM );
            availableUnits.add( UNIT_MM );
            availableUnits.add( UNIT_POINT );
            availableUnits.add( UNIT_PIXEL );
            availableUnits.add( UNIT_TWIPS );
            availableUnits.add( UNIT_GRID_X );
        }
        return availableUnits;
    }

    /**
     * Get the unit of the provided key
     * 
     * @param unitKey some unit
     * @return a unit or null, if no unit exists for the key
     */
    public static Unit getUnit( String unitKey )
    {
        for( Unit unit : UNITS )
        {
            // unitKey must not be null here; it is the receiver of equals.
            if( unitKey.equals( unit.unitKey ) )
            {
                return unit;
            }
        }
        return null;
    }

    /**
     * Gets an amount of this unit in twips.
     * 
     * @param units a measurement in this unit
     * @return the converted measurement in twips
     */
    public int getTwips( double units )
    {
        // Rounds to the nearest twip, then clamps to the int range; for example 1e7 inches * 1440
        // = 1.44e10 gives Integer.MAX_VALUE.
        long tmp = Math.round( units * getTwipsPerUnit() );
        if( tmp > Integer.MAX_VALUE )
        {
            return Integer.MAX_VALUE;
        }
        if( tmp < Integer.MIN_VALUE )
        {
            return Integer.MIN_VALUE;
        }
        return (int)tmp;
    }

    /**
     * @return the 'twipsPerUnit' value
     */
    public double getTwipsPerUnit()
    {
        return twipsPerUnit;
    }

    /**
     * @return the 'twipsPerUnit' value
     */
    public double getTwipsPerUnitY()
    {
        return getTwipsPerUnit();
    }

    /**
     * Convert a length measured in twips into this unit.
     * 
     * @param twips a measurement in twips
     * @return the measurement in this unit
     */
    public double convertTwipsToUnit( int twips )
    {
        return twips / getTwipsPerUnit();
    }

    /**
     * Convert a length measured in pixels (15 twips each) into this unit.
     *
     * @param pixel a measurement in pixels
     * @return the measurement in this unit
     */
    public double convertPixelToUnit( int pixel )
    {
        // Example in centimetres: 100 pixels * 15 = 1500 twips / 566.93, which is about 2.65 cm.
        return ( pixel * 15 ) / getTwipsPerUnit();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Keyed units are localised on every call and the result is kept in name, so name follows
        // the current message language.
        if( unitKey == null )
        {
            return name;
        }
        name = Msg.getMsg( unitKey );
        return name;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals( Object o )
    {
        if( o == null )
        {
            return false;
        }
        Unit other = (Unit)o;
        // Two keyed units must match on both key and rate; otherwise the displayed names are
        // compared, so a custom unit can equal a keyed one with the same localised name and rate.
        if( unitKey != null && other.unitKey != null )
        {
            return ( other.getTwipsPerUnit() == this.getTwipsPerUnit() ) && unitKey.equals( other.unitKey );
        }
        else
        {
            String name = unitKey == null ? this.name : Msg.getMsg( unitKey );
            String otherName = other.unitKey == null ? other.name : Msg.getMsg( other.unitKey );
            return ( other.getTwipsPerUnit() == this.getTwipsPerUnit() ) && name.equals( otherName );
        }
    }

    /**
     * Flag indicating whether the unit is a metric unit
     * 
     * @return <code>true</code> if it is a metric unit,
     *         <code>false</code> otherwise
     */
    public boolean isMetric()
    {
        return metric;
    }

    /**
     * Formats a value for the given unit.
     * 
     * @param unit the unit of the value
     * @param unitValue a value
     * @return a formated string representation of the value
     * @deprecated {@link #getFormat()} should be used instead.
     */
    @Deprecated
    public static String format( Unit unit, double unitValue )
    {
        // Compares by identity, so only the shared constants get the whole-number or one-decimal
        // format; any other unit gets two decimals.
        if( unit == UNIT_TWIPS || unit == UNIT_PIXEL )
        {
            return wholeNumberFormat.format( unitValue );
        }
        if( unit == UNIT_POINT )
        {
            return oneDecimalFormat.format( unitValue );
        }
        return twoDecimalFormat.format( unitValue );
    }

    /**
     * Get the formater for this unit.
     *
     * @return the format object
     */
    public DecimalFormat getFormat()
    {
        return format;
    }


}
