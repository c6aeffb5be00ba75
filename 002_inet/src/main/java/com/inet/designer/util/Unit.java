package com.inet.designer.util;

import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.designer.i18n.Messages;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A measurement unit with its twips equivalent and display format.
 */
public class Unit {

    /**
     * The unit inch.
     */
    public static final Unit UNIT_INCH         = new Unit( "unit.inch", 1440, false, "#####0.##" );

    /**
     * The unit point.
     */
    public static final Unit UNIT_POINT        = new Unit( "unit.points", 20, false, "#####0.#" );

    /**
     * The unit centimeter.
     */
    public static final Unit UNIT_CM           = new Unit( "unit.cm", 566.9291338582677, true, "#####0.##" );

    /**
     * The unit millimeter.
     */
    public static final Unit UNIT_MM           = new Unit( "unit.mm", 56.69291338582677, true, "#####0.#" );

    /**
     * The unit twips.
     */
    public static final Unit UNIT_TWIPS        = new Unit( "unit.twips", 1, false, "#####0" );

    /**
     * The unit pixel.
     */
    public static final Unit UNIT_PIXEL        = new Unit( "unit.pixel", 15, false, "#.##" );

    /**
     * A special Unit-Value for representing a grid in horizontal direction.  
     */
    public static final Unit UNIT_GRID_X        = new Unit( "unit.grid", 1, false, "#.##" ) {
        // Reads the grid size on every call, so conversions follow changes to the grid option
        // without rebuilding this unit; the constructor value 1 is never used for conversion.
        @Override
        public double getTwipsPerUnit() {
            return GridOptions.getGridWidthPixels();
        }
    };

    /**
     * A special Unit-Value for representing a grid in vertical direction.  
     */
    public static final Unit UNIT_GRID_Y        = new Unit( "unit.grid", 2, false, "#.##" ) {
        // Same as UNIT_GRID_X but with the vertical grid size.
        @Override
        public double getTwipsPerUnit() {
            return GridOptions.getGridHeightPixels();
        }
    };

    /**
     * Lookup table for getUnit; the grid units are left out, so a stored grid key is never
     * resolved to a predefined unit.
     */
    public static final Unit[] UNITS = new Unit[] { UNIT_INCH, UNIT_CM, UNIT_MM, UNIT_POINT, UNIT_PIXEL, UNIT_TWIPS };

    /**
     * Internal data, store available units (cm, mm, inch, ...). 
     */
    private static ArrayList<Unit> availableUnits;

    /**
     * Integer format to use in all formatting units. 
     */
    private static DecimalFormat integerFormat    = new DecimalFormat( "##0" );

    /**
     * Format with one decimal place. 
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat( "##0.0" );

    /**
     * Format with two decimal places. 
     */
    private static DecimalFormat twoDecimalFormat = new DecimalFormat( "##0.00" );

    /**
     * The display name of this unit, e.g. cm.
     */
    private String name;

    /**
     * The key entry for this unit, e.g. unit.mm.
     */
    String key;

    /**
     * One unit equals this number of twips.
     */
    private double twipsPerUnit;

    private boolean metric;

    private DecimalFormat format;

    /**
     * Filled after all the constants above are created, so those constants set their formats
     * directly and do not read this map.
     */
    private final static HashMap<String, String> unitFormats = new HashMap<String, String>();
    static {
        unitFormats.put( Unit.UNIT_CM.key, "#####0.##" );
        unitFormats.put( Unit.UNIT_MM.key, "#####0.#" );
        unitFormats.put( Unit.UNIT_INCH.key, "#####0.##" );
        unitFormats.put( Unit.UNIT_POINT.key, "#####0.#" );
        unitFormats.put( Unit.UNIT_TWIPS.key, "#####0" );
        unitFormats.put( Unit.UNIT_PIXEL.key, "#.##" );
        unitFormats.put( Unit.UNIT_GRID_X.key, "#.##" );
        unitFormats.put( Unit.UNIT_GRID_Y.key, "#.##" );
    }

    /**
     * Create a new unit with a given name entry and twips equivalent.
     * 
     * @param name The display name or the key entry of this unit.
     * @param twipsPerUnit One unit equals this number of twips.
     * @param metric <code>true</code> define the unit a metric.
     * @param nameAsName If <code>true</code>, the value is used as display name, otherwise as key entry.
     */
    Unit( String name, double twipsPerUnit, boolean metric, boolean nameAsName ) {
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        if( nameAsName ) {
            this.name = name;
        } else {
            this.key = name;
        }
        initFormat();
    }

    /**
     * Create a new unit with a given name entry and twips equivalent.
     * 
     * @param key The key entry for this unit.
     * @param twipsPerUnit One unit equals this number of twips.
     * @param metric <code>true</code> define the unit a metric.
     */
    Unit( String key, double twipsPerUnit, boolean metric ) {
        this.key = key;
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        this.initFormat();
    }

    /**
     * Used only for the predefined constants, which run before unitFormats is filled and so take
     * their format as an argument.
     */
    private Unit( String key, double twipsPerUnit, boolean metric, String format ) {
        this.key = key;
        this.twipsPerUnit = twipsPerUnit;
        this.metric = metric;
        this.format = new DecimalFormat( format );
    }

    /**
     * A key without an entry, including a null key, gets the locale's default DecimalFormat.
     */
    private void initFormat() {
        String format = unitFormats.get( key );
        if( format == null ) {
            this.format = new DecimalFormat();
        } else {
            this.format = new DecimalFormat( format );
        }
    }

    /**
     * Get a list of available units the user can use in the designer.
     * 
     * @return A list of unit objects
     */
    public static ArrayList<Unit> getAvailableUnits() {
        // Built lazily and shared; callers receive the same mutable list every time. Only
        // UNIT_GRID_X is offered, not UNIT_GRID_Y.
        if( availableUnits == null ) {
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

    public static Unit getUnit( String key ) {
        for( Unit u : UNITS ) {
            // Written as key.equals, so a null key throws a NullPointerException instead of
            // returning null.
            if( key.equals( u.key ) ) {
                return u;
            }
        }
        return null;
    }

    /**
     * Calculate the number of twips representing this number in the given unit.
     * 
     * @param number The number in this unit.
     * @return The number of twips.
     */
    public int getTwips( double number ) {
        // Example: 2.5 cm gives round(2.5 * 566.929...) = 1417 twips. The result is clamped to the
        // int range instead of being allowed to wrap.
        long twipValue = Math.round( number * getTwipsPerUnit() );
        if( twipValue > Integer.MAX_VALUE ) {
            return Integer.MAX_VALUE;
        }
        if( twipValue < Integer.MIN_VALUE ) {
            return Integer.MIN_VALUE;
        }
        return (int)twipValue;
    }

    public double getTwipsPerUnit() {
        return twipsPerUnit;
    }

    /**
     * Uses the overridden getTwipsPerUnit, and the vertical grid size for the grid units.
     */
    public double getTwipsPerUnitY() {
        return this == UNIT_GRID_X ? UNIT_GRID_Y.getTwipsPerUnit() : getTwipsPerUnit();
    }

    /**
     * Convert the given number of twips in this unit.
     * 
     * @param twips The number of twips.
     * @return The number in this unit.
     */
    public double convertTwipsToUnit( int twips ) {
        return twips / getTwipsPerUnit();
    }

    /**
     * Convert the given number of pixels in unit equivalent. Note: 1 inch = 96 pixel (ps dpi measure)
     * 
     * @param pixel The number of pixels.
     * @return The number in this unit equivalent.
     */
    public double convertPixelToUnit( int pixel ) {
        // One pixel counts as 15 twips (1440 / 96), so 96 pixels in UNIT_INCH give 1.0.
        return pixel * 15 / getTwipsPerUnit();
    }

    @Override
    public String toString() {
        if( key == null ) {
            return name;
        } else {
            // The translated text is stored in name as a side effect, so the name field tracks the
            // latest message lookup.
            return name = Messages.getMsg( key );
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( obj == null ) {
            return false;
        }
        // An object that is not a Unit causes a ClassCastException here and is never reported as
        // unequal. hashCode is not overridden, so this equality does not hold for hash based
        // lookups.
        Unit otherUnit = (Unit)obj;
        // A user defined unit and a keyed unit are equal when the factor and the displayed text
        // match. For example, a user unit named like the translated cm text with 566.929... twips
        // equals UNIT_CM.
        if( key == null || otherUnit.key == null ) {
            // compare user units when one of the key is null
            String thisName;
            String otherName;
            if( key == null ) {
                thisName = name;
            } else {
                thisName = Messages.getMsg( key );
            }
            if( otherUnit.key == null ) {
                otherName = otherUnit.name;
            } else {
                otherName = Messages.getMsg( otherUnit.key );
            }
            return otherUnit.getTwipsPerUnit() == getTwipsPerUnit() && thisName.equals( otherName );
        }
        return otherUnit.getTwipsPerUnit() == getTwipsPerUnit() && key.equals( otherUnit.key );
    }

    /**
     * @return the metric
     */
    public boolean isMetric() {
        return metric;
    }

    /**
     * Format the given number for the given unit.
     * 
     * @param unit A predefined unit value.
     * @param number The number.
     * @return The formatted string.
     * @deprecated move the formatting into the unit object.
     */
    @Deprecated
    public static String format( Unit unit, double number ) {
        // Pixels are formatted as whole numbers here, although the instance format of UNIT_PIXEL
        // allows two decimals.
        if( unit == UNIT_TWIPS || unit == UNIT_PIXEL ) {
            return integerFormat.format( number );
        } else if( unit == UNIT_POINT ) {
            return oneDecimalFormat.format( number );
        }
        return twoDecimalFormat.format( number );
    }

    /**
     * @return the format
     */
    public DecimalFormat getFormat() {
        return format;
    }
}
