package com.inet.designer.util;

import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.designer.i18n.Messages;
import com.inet.report.i18n.PageFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Some unit conversion functions.
 */
public class MeasureUnit {

    /**
     * Each scale is twips per unit: 1440 per inch, 1440 / 2.54 = 566.93 per cm, 56.69 per mm, 1440
     * / 72 = 20 per point.
     */
    public static final MeasureUnit INCH = new MeasureUnit("unit.inch", 1440, false, "#####0.##");

    public static final MeasureUnit POINTS = new MeasureUnit("unit.points", 20, false, "#####0.#");

    public static final MeasureUnit CM = new MeasureUnit("unit.cm", 566.9291338582677, true, "#####0.##");

    public static final MeasureUnit MM = new MeasureUnit("unit.mm", 56.69291338582677, true, "#####0.#");

    public static final MeasureUnit TWIPS = new MeasureUnit("unit.twips", 1, false, "#####0");

    /**
     * 15 twips per pixel is 1440 / 96, so 96 pixels make one inch.
     */
    public static final MeasureUnit PIXEL = new MeasureUnit("unit.pixel", 15.0, false, "#.##");

    /**
     * A size relative to the normal font size of 12 points: 100 percent are 240 twips.
     */
    public static final MeasureUnit PERCENT = new MeasureUnit("unit.percent", 2.4, false, "#####0");

    /**
     * getScale returns the grid option instead of the constructor scale. Both grid units share one
     * resource key, so equals tells them apart by scale only.
     */
    public static final MeasureUnit GRID_FINE = new MeasureUnit("unit.grid", 1, false, "#.##") {
        @Override
        public double getScale() {
            return GridOptions.getGridWidthPixels();
        }
    };

    public static final MeasureUnit GRID_COARSE = new MeasureUnit("unit.grid", 2, false, "#.##") {
        @Override
        public double getScale() {
            return GridOptions.getGridHeightPixels();
        }
    };

    /**
     * All Units
     */
    public final static MeasureUnit[] ALL_UNITS = new MeasureUnit[] {INCH, CM, MM, POINTS, PIXEL, TWIPS};

    /**
     * Lazily created list of the units that can be selected
     */
    private static ArrayList<MeasureUnit> selectableUnits;

    /**
     * The name of this unit, which is used for the output in different UIs.
     */
    private String name;

    /**
     * The variable {@link #resourceKey} is used to translate this unit with the appropriate resource key. Either
     * {@link #resourceKey} or {@link #name} should be set.
     */
    String resourceKey;

    /**
     * The ratio between a given value and its twips representation.
     */
    private double scale;

    /**
     * Indicates if this {@link MeasureUnit} is metric or not.
     */
    private boolean metric;

    /**
     * The {@link DecimalFormat} used to format the numbers which are converted into the unit of this {@link MeasureUnit}
     */
    private DecimalFormat decimalFormat;

    /**
     * Format patterns by resource key
     */
    private static final HashMap<String, String> formatPatterns = new HashMap<String, String>();

    static {
        // Runs after the constants above were built; those use explicit patterns. The map only
        // serves the package-private constructors.
        formatPatterns.put(CM.resourceKey, "#####0.##");
        formatPatterns.put(MM.resourceKey, "#####0.#");
        formatPatterns.put(INCH.resourceKey, "#####0.##");
        formatPatterns.put(POINTS.resourceKey, "#####0.#");
        formatPatterns.put(TWIPS.resourceKey, "#####0");
        formatPatterns.put(PIXEL.resourceKey, "#.##");
        formatPatterns.put(GRID_FINE.resourceKey, "#.##");
        formatPatterns.put(GRID_COARSE.resourceKey, "#.##");
    }

    /**
     * Create a new MeasureUnit.
     *
     * @param pReprString string representation
     * @param pScale the scale to convert values to twips
     * @param isMetric flag that indicates if this {@link MeasureUnit} is metric
     * @param isUseName flag
     */
    MeasureUnit(String pReprString, double pScale, boolean isMetric, boolean isUseName) {
        scale = pScale;
        metric = isMetric;
        if (isUseName) {
            name = pReprString;
        } else {
            resourceKey = pReprString;
        }
        initDecimalFormat();
    }

    /**
     * Create a new MeasureUnit.
     *
     * @param resourceKey The resource key was used to translate this unit in different languages
     * @param pScale the scale to convert values to twips
     * @param isMetric flag that indicates if this {@link MeasureUnit} is metric
     */
    MeasureUnit(String resourceKey, double pScale, boolean isMetric) {
        this.resourceKey = resourceKey;
        scale = pScale;
        metric = isMetric;
        initDecimalFormat();
    }

    /**
     * @param resourceKey The resource key was used to translate this unit in different languages
     * @param pScale the scale to convert values to twips
     * @param isMetric flag that indicates if this {@link MeasureUnit} is metric
     * @param pDecimalFormat the pattern for the number format
     */
    private MeasureUnit(String resourceKey, double pScale, boolean isMetric, String pDecimalFormat) {
        this.resourceKey = resourceKey;
        scale = pScale;
        metric = isMetric;
        decimalFormat = new DecimalFormat(pDecimalFormat);
    }

    private void initDecimalFormat() {
        String format = formatPatterns.get(resourceKey);
        // Keys without a pattern get the locale's default number format.
        if (format == null) {
            decimalFormat = new DecimalFormat();
        } else {
            decimalFormat = new DecimalFormat(format);
        }
    }

    /**
     * @return vector of units that can be selected by the user
     */
    public static ArrayList<MeasureUnit> getSelectableUnits() {
        // Not synchronized. The same list instance is returned on every call, so changes by
        // callers are shared.
        if (selectableUnits == null) {
            selectableUnits = new ArrayList<MeasureUnit>();
            selectableUnits.add(INCH);
            selectableUnits.add(CM);
            selectableUnits.add(MM);
            selectableUnits.add(POINTS);
            selectableUnits.add(PIXEL);
            selectableUnits.add(TWIPS);
            selectableUnits.add(GRID_FINE);
        }
        return selectableUnits;
    }

    /**
     * Will return the predefined unit matching the pResourceKey string.
     *
     * @param pResourceKey the resource key
     * @return a predefined <code>MeasureUnit</code> object, or null
     */
    public static MeasureUnit fromKey(String pResourceKey) {
        for (int i = 0; i < ALL_UNITS.length; i++) {
            // A null key throws NullPointerException.
            if (pResourceKey.equals(ALL_UNITS[i].resourceKey)) {
                return ALL_UNITS[i];
            }
        }
        return null;
    }

    /**
     * Will return the unit matching the pageUnit.
     *
     * @param pageUnit the page
     * @return the MeasureUnit
     */
    public static MeasureUnit fromPageUnit(PageFormat.Unit pageUnit) {
        switch (pageUnit) {
        case UNIT_INCH:
            return INCH;
        case UNIT_POINT:
            return POINTS;
        case UNIT_PIXEL:
            return PIXEL;
        // Every other page unit, including metric ones, maps to millimetres.
        default:
            return MM;
        }
    }

    /**
     * Will convert a double value to twips, given by the scale for twips.
     *
     * @param value the value to convert.
     * @return twips
     */
    public int toTwips(double value) {
        // Rounded to whole twips, for example INCH.toTwips(1.5) = 2160. Results beyond int range
        // are clamped, and NaN rounds to 0.
        long t = Math.round(value * getScale());
        if (t > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (t < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int)t;
    }

    /**
     * Returns the scale of this {@link MeasureUnit}
     *
     * @return the scale. For instance the scale of {@link #TWIPS} is {@code 1}
     */
    public double getScale() {
        return scale;
    }

    /**
     * Will convert twips in a double, given by the scale for twips.
     *
     * @param twips twips
     * @return double
     */
    public double fromTwips(int twips) {
        // For example INCH.fromTwips(720) = 0.5.
        return twips / getScale();
    }

    /**
     * Will convert pixels in a double, given by the scale for twips.
     *
     * @param pixels pixels
     * @return double
     */
    public double fromPixels(int pixels) {
        // Pixels are first turned into twips with int arithmetic, for example INCH.fromPixels(96)
        // = 1440 / 1440 = 1.0.
        return pixels * 15 / getScale();
    }

    /**
     * Returns a string representation of this object. It localizes displayed data.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        if (resourceKey == null) {
            return name;
        } else {
            // Caches the localized text in name; equals still uses resourceKey whenever it is set.
            return name = Messages.getMessage(resourceKey);
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     *{@inheritDoc}
     *
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        MeasureUnit other = (MeasureUnit)obj;
        // With both keys set, the keys and scales are compared; otherwise the comparison falls
        // back to the display names.
        if (resourceKey != null && other.resourceKey != null) {
            return other.getScale() == getScale() && resourceKey.equals(other.resourceKey);
        }
        String n1, n2;
        if (resourceKey == null) {
            n1 = name;
        } else {
            n1 = Messages.getMessage(resourceKey);
        }
        if (other.resourceKey == null) {
            n2 = other.name;
        } else {
            n2 = Messages.getMessage(other.resourceKey);
        }
        return other.getScale() == getScale() && n1.equals(n2);
    }

    /**
     * Getter
     *
     * @return <code>true</code> if this {@link MeasureUnit} refers to centimetre or millimetre
     */
    public boolean isMetric() {
        return metric;
    }

    /**
     * Will format the given value to an appropriate string.
     *
     * @param unit the unit.
     * @param value the value.
     * @return String
     * @deprecated No longer used. Use {@link #getFormat()} for formatting numbers.
     */
    @Deprecated
    public static String format(MeasureUnit unit, double value) {
        // Decimals are fixed per unit: TWIPS and PIXEL get none, POINTS gets one, all others
        // (grids included) get two. getFormat's patterns are not used.
        if (unit == TWIPS || unit == PIXEL) {
            return wholeFormat.format(value);
        } else if (unit == POINTS) {
            return oneDecimalFormat.format(value);
        } else {
            return twoDecimalFormat.format(value);
        }
    }

    /**
     * Format without decimals
     */
    private static DecimalFormat wholeFormat = new DecimalFormat("##0");

    /**
     * Format with one decimal
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");

    /**
     * Format with two decimals
     */
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");

    /**
     * Getter
     *
     * @return a {@link DecimalFormat} that can be used to format numbers which are converted into the unit of this
     *         {@link MeasureUnit}
     */
    public DecimalFormat getFormat() {
        return decimalFormat;
    }
}
