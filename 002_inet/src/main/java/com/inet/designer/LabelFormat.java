package com.inet.designer;

import com.inet.designer.i18n.LabelTranslator;
import com.inet.report.i18n.PageFormat;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class describe one available label format.
 */
public final class LabelFormat implements Comparable {

    /**
     * The name of the label.
     */
    private final String label;

    /**
     * The width of one label.
     */
    private final int width;

    /**
     * The height of one label.
     */
    private final int height;

    /**
     * The vertical space between two labels.
     */
    private final int verticalSpacing;

    /**
     * The horizontal space between two labels.
     */
    private final int horizontalSpacing;

    /**
     * The inner margins of the labels.
     */
    private final Insets margins;

    /**
     * The page format that wraps this label format.
     */
    private PageFormat pageFormat;

    /**
     * The manufacturer group of this label format.
     */
    private LabelManufacturer group;

    /**
     * Index to keep the original order.
     */
    private int sortIndex = 1;

    /**
     * Special label format for "User defined".
     */
    public static final LabelFormat USER_DEFINED = new LabelFormat(
        "Labels.userdefined",
        0,
        0,
        0,
        0,
        new Insets( 0, 0, 0, 0 ),
        LabelManufacturer.userDefined );

    /**
     * A simple {@link LabelFormat} as described in the constructor 
     * {@link #LabelFormat(String, int, int, int, int, Insets, LabelManufacturer, PageFormat)}.
     */
    public LabelFormat( String label, int labelWidth, int labelHeight, int verticalSpacing, int horitzontalSpacing,
            Insets margins, LabelManufacturer group, PageFormat pageFormat ) {
        this( label, labelWidth, labelHeight, verticalSpacing, horitzontalSpacing, margins, group );
        this.pageFormat = pageFormat;
    }

    /**
     * A simple {@link LabelFormat} as described in the constructor 
     * {@link #LabelFormat(String, int, int, int, int, Insets, LabelManufacturer, PageFormat)}.
     */
    public LabelFormat( String label, int labelWidth, int labelHeight, int verticalSpacing, int horitzontalSpacing,
            Insets margins, LabelManufacturer group ) {
        this.label = LabelTranslator.getLabel( label );
        this.width = labelWidth;
        this.height = labelHeight;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horitzontalSpacing;
        this.margins = margins;
        pageFormat = group.getPageFormat();
        this.group = group;
    }

    /**
     * A simple {@link LabelFormat} as described in the constructor 
     * {@link #LabelFormat(String, int, int, int, int, Insets, LabelManufacturer, PageFormat)}.
     */
    public LabelFormat( String label, int labelWidth, int labelHeight, int verticalSpacing, int horitzontalSpacing,
            Insets margins, LabelManufacturer group, int sortIndex, PageFormat pageFormat ) {
        this( label, labelWidth, labelHeight, verticalSpacing, horitzontalSpacing, margins, group, pageFormat );
        this.sortIndex = sortIndex;
    }

    /**
     * A simple {@link LabelFormat} as described in the constructor
     * {@link #LabelFormat(String, int, int, int, int, Insets, LabelManufacturer, PageFormat)}.
     */
    public LabelFormat( String label, int labelWidth, int labelHeight, int verticalSpacing, int horitzontalSpacing,
            Insets margins, LabelManufacturer group, int sortIndex ) {
        this( label, labelWidth, labelHeight, verticalSpacing, horitzontalSpacing, margins, group );
        this.sortIndex = sortIndex;
    }

    /**
     * This method provides the vertical space between two labels.
     * 
     * @return The vertical space between two labels
     */
    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * This method provides the height of one label.
     * 
     * @return The height of one label
     */
    public int getHeight() {
        return height;
    }

    /**
     * This method provides the width of one label.
     * 
     * @return The width of one label
     */
    public int getWidth() {
        return width;
    }

    /**
     * This method provides the left margin of the labels.
     * 
     * @return The left margin
     */
    public int getLeftMargin() {
        return margins.left;
    }

    /**
     * This method provides the right margin of the labels.
     * 
     * @return The right margin
     */
    public int getRightMargin() {
        return margins.right;
    }

    /**
     * This method provides the top margin of the labels.
     * 
     * @return The top margin
     */
    public int getTopMargin() {
        return margins.top;
    }

    /**
     * This method provides the bottom margin of the labels.
     * 
     * @return The bottom margin
     */
    public int getBottomMargin() {
        return margins.bottom;
    }

    /**
     * This method provides the horizontal space between two labels.
     * 
     * @return The horizontal space between two labels
     */
    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * Returns the name of the format.
     * 
     * @return The name of the format
     */
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Finds and returns the multi label format for multi label given by it's
     * identifier.
     * 
     * @param labelFormat The identifier of the multi label
     * @return the multi label format of the given identifier. If the label was not
     *         found, the "user defined" format is returned.
     */
    public static LabelFormat findByLabel( String labelFormat ) {
        Iterator iter = LabelManufacturer.getManufacturers().iterator();
        while (iter.hasNext()) {
            LabelFormat[] singleLabels = ((LabelManufacturer)iter.next()).getLabels().toArray( new LabelFormat[0] );
            for (int i = 0; i < singleLabels.length; i++) {
                if (labelFormat.equals( singleLabels[i].getLabel() )) {
                    return singleLabels[i];
                }
            }
        }
        return USER_DEFINED;
    }
    
    /**
     * The page format of this label format.
     * 
     * @return The page format that describes the label format.
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * The manufacturer that created the label.
     * 
     * @return LabelManufacturer created the label.
     */
    public LabelManufacturer getGroup() {
        return group;
    }
    
    /**
     * @return The index to keep the original order
     */
    public int getSortIndex() {
        return sortIndex;
    }
    
    /**
     * Equality is identity.
     */
    @Override
    public boolean equals( Object obj ) {
        return super.equals( obj );
    }

    /**
     * Compares two label names. Label names that contains numbers will be sorted by
     * number (e.g. L6000 will be sorted before L10000).
     * 
     * @param other The label to compare this label with.
     * @return less than 0 if this label is less than the other label; equals 0, if
     *         the two label are equal; or great than 0 if this label is great than
     *         the other label.
     */
    public int compareLabelNames( LabelFormat other ) {
        if (other == this) {
            return 0;
        }

        List<String> thisTokenList = splitNameParts( this );
        List<String> otherTokenList = splitNameParts( other );

        boolean useNumbers = false;
        int i = 0;
        while (true) {
            if (i == thisTokenList.size()) {
                if (i == otherTokenList.size()) {
                    return 0;
                }
                return -1;
            }
            if (i == otherTokenList.size()) {
                return 1;
            }
            int diff = 0;
            if (useNumbers) {
                // Numbers with more digits than an int can hold would throw NumberFormatException.
                diff = Integer.valueOf( thisTokenList.get( i ) ).compareTo( Integer.valueOf( otherTokenList.get( i ) ) );
            } else {
                diff = thisTokenList.get( i ).compareTo( otherTokenList.get( i ) );
            }
            if (diff != 0) {
                return diff;
            }
            i++;
            useNumbers = !useNumbers;
        }
    }

    /**
     * Only the part before the first space is split. An empty name part, for example a label that
     * starts with a space, throws in charAt(0).
     */
    private List<String> splitNameParts( LabelFormat other ) {
        int spaceIndex = other.label.indexOf( ' ' );
        String name = spaceIndex >= 0 ? other.label.substring( 0, spaceIndex ) : other.label;
        List<String> data = new ArrayList<String>();
        boolean checkDigits = Character.isDigit( name.charAt( 0 ) );
        // An empty text token is added first, so a name that starts with digits still has its
        // number at position 1.
        if (checkDigits) { // text parts stay at even, number parts at odd positions
            data.add( "" );
        }
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while (i < name.length()) {
            if (Character.isDigit( name.charAt( i ) ) == checkDigits) {
                sb.append( name.charAt( i ) );
                i++;
            } else {
                data.add( sb.toString() );
                sb = new StringBuilder();
                checkDigits = !checkDigits;
            }
        }
        if (sb.length() != 0) {
            data.add( sb.toString() );
        }
        return data;
    }

    @Override
    public int compareTo( Object other ) {
        // Throws ClassCastException for anything that is not a LabelFormat.
        return compareLabelNames( (LabelFormat)other );
    }
}
