// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

/**
 * How large numbers are shortened in a chart label.
 */
public enum Abbreviation
{
    /** No abbreviation. */
    ABBREVIATION_NONE( 1, "" ),
    /** Shown in thousands. */
    ABBREVIATION_THOUSANDS( 1e3, "K" ),
    /** Shown in millions. */
    ABBREVIATION_MILLIONS( 1e6, "M" ),
    /** Shown in billions. */
    ABBREVIATION_BILLIONS( 1e9, "B" );

    private final double divisor;

    private final String suffix;

    private Abbreviation( double divisor, String suffix )
    {
        this.divisor = divisor;
        this.suffix = suffix;
    }

    /**
     * Returns the value divided by the unit of this abbreviation.
     * @param value the value
     * @return the shortened value
     */
    double shorten( double value )
    {
        return value / divisor;
    }

    /**
     * Returns the suffix that follows a shortened value.
     * @return the suffix, empty for none
     */
    String getSuffix()
    {
        return suffix;
    }
}
