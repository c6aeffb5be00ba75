package com.inet.adhoc.base.model;

import java.io.Serializable;

/**
 * A setting of a crosstab that is made for the columns and for the rows separately. The constants are the keys of the
 * settings in {@link CrossTab2}.
 */
public class CrosstabTotals implements Serializable {

    /** Key of the setting that suppresses empty rows and columns. */
    public static final Integer SUPPRESS_IF_EMPTY = Integer.valueOf( 1 );

    /** Key of the setting that suppresses the grand totals. */
    public static final Integer SUPPRESS_TOTALS = Integer.valueOf( 2 );

    /** Key of the setting that places the totals before the values. */
    public static final Integer TOTALS_IN_HEADER = Integer.valueOf( 3 );

    /**
     * Both fields are final, so an instance never changes after construction. copy() still returns
     * a new instance.
     */
    private final boolean column;

    private final boolean row;

    /**
     * Creates a setting that is off for columns and rows.
     */
    public CrosstabTotals() {
        this( false, false );
    }

    /**
     * @param column the setting for the columns
     * @param row the setting for the rows
     */
    public CrosstabTotals( boolean column, boolean row ) {
        this.column = column;
        this.row = row;
    }

    /**
     * @return the setting for the columns
     */
    public boolean isColumn() {
        return column;
    }

    /**
     * @return the setting for the rows
     */
    public boolean isRow() {
        return row;
    }

    /**
     * @return a copy of this setting
     */
    public CrosstabTotals copy() {
        return new CrosstabTotals( column, row );
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof CrosstabTotals) ) {
            return false;
        }
        CrosstabTotals other = (CrosstabTotals)obj;
        return column == other.column && row == other.row;
    }

    @Override
    public int hashCode() {
        // Gives the four combinations the distinct values 0 to 3: column only is 2, row only is 1,
        // and both is 3. It uses the same two fields as equals, so equal settings always hash
        // alike.
        return (column ? 2 : 0) + (row ? 1 : 0);
    }
}
