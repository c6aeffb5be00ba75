/*
 * Stand-in for the report engine's helpers of charts: color sequences, names of summary operations and titles, checks
 * of the fields of a chart.
 */
package com.inet.report;

import java.awt.Color;
import java.awt.Paint;

import com.inet.report.chart.ChartTitle;
import com.inet.report.chart.plot.ChartStyle;

/**
 * Helpers for charts.
 */
public class DChartUtilities
{
    private static final String[] SUM_NAMES = { "Sum", "Average", "Sample Variance", "Sample Standard Deviation", "Maximum",
        "Minimum", "Count", "Population Variance", "Population Standard Deviation", "Distinct Count", "Correlation",
        "Covariance", "Weighted Average", "Median", "Pth Percentile", "Nth Largest", "Nth Smallest", "Mode",
        "Nth Most Frequent", "", "Value" };

    private DChartUtilities()
    {
    }

    /**
     * Returns the name of a summary operation.
     * @param operation the operation, e.g. 0 sum, 1 average, 6 count
     * @return the name
     */
    public static String getLocalizedSumName( int operation )
    {
        return operation >= 0 && operation < SUM_NAMES.length ? SUM_NAMES[operation] : String.valueOf( operation );
    }

    /**
     * Whether a summary operation needs a second field: correlation, covariance and weighted average.
     * @param operation the operation
     * @return true if a second field is needed
     */
    public static boolean isSecondFieldRequired( int operation )
    {
        return operation == 10 || operation == 11 || operation == 12;
    }

    /**
     * Whether a summary operation needs an N or P: percentile, Nth largest, Nth smallest and Nth most frequent.
     * @param operation the operation
     * @return true if an N is needed
     */
    public static boolean isNthRequired( int operation )
    {
        return operation == 14 || operation == 15 || operation == 16 || operation == 18;
    }

    /**
     * Makes the name of a summary of a field.
     * @param field the field
     * @param operation the operation
     * @param n the N or P of the operation
     * @param field2Index the index of a second field, not used in the name
     * @param percentage whether the summary is shown as percentage
     * @return the name
     */
    public static String generateLocalizedSummaryFieldName( Field field, int operation, int n, int field2Index, boolean percentage )
    {
        String name = getLocalizedSumName( operation ).replace( "Nth", String.valueOf( n ) ).replace( "Pth", String.valueOf( n ) );
        return ( percentage ? "Percentage of " : "" ) + name + " of " + getFieldName( field );
    }

    /**
     * Checks whether a field fits a summary operation of a chart: operations that compute with the values need
     * numbers.
     * @param field the field
     * @param operation the operation
     * @param onlyNumbers not used by the stand-in
     * @param chart the chart
     * @param chartSummary whether the summary belongs to the chart only
     * @return an empty text if it fits, else the error message
     */
    public static String createErrorMessageForCheckSummaryField( Field field, int operation, boolean onlyNumbers, Chart2 chart, boolean chartSummary )
    {
        if( field == null )
        {
            return "No field is selected.";
        }
        boolean needsNumber = operation <= 3 || ( operation >= 7 && operation <= 8 ) || ( operation >= 10 && operation <= 14 );
        int valueType = field.getValueType();
        if( needsNumber && valueType != 6 && valueType != 7 )
        {
            return getLocalizedSumName( operation ) + " needs a field with numbers.";
        }
        return "";
    }

    /**
     * Checks whether a field can group a chart.
     * @param field the field
     * @param style the style of the chart
     * @param chart the chart
     * @param groupConstant which group of the chart
     * @return an empty text if it can, else the error message
     */
    public static String createErrorMessageForCheckGroup( Field field, ChartStyle style, Chart2 chart, int groupConstant )
    {
        return field == null ? "No field is selected." : "";
    }

    /**
     * Returns the field of a chart.
     * @param chart the chart
     * @return the field or null
     */
    public static Field getCurrentField( Chart2 chart )
    {
        return chart.getField();
    }

    /**
     * Returns the name of a field for chart texts.
     * @param field the field
     * @return the name
     */
    public static String getFieldName( Field field )
    {
        return field == null ? "" : field.getName();
    }

    /**
     * Whether a chart is in a group header or footer.
     * @param chart the chart
     * @return true if in a group area
     */
    public static boolean isInGroupHeaderFooter( Chart2 chart )
    {
        return chart.getParent() instanceof Section && ( (Section)chart.getParent() ).getType() >= 5;
    }

    /**
     * Returns the text that names the group of a chart in a group area.
     * @param chart the chart
     * @param withField whether the field of the group is named
     * @return the text, empty if the chart is in no group area
     */
    public static String getGroupNameSubtitle( Chart2 chart, boolean withField )
    {
        if( !isInGroupHeaderFooter( chart ) || !( ( (Section)chart.getParent() ).getParent() instanceof Area ) )
        {
            return "";
        }
        Object group = ( (Area)( (Section)chart.getParent() ).getParent() ).getParent();
        if( !( group instanceof Group ) )
        {
            return "";
        }
        Field field = ( (Group)group ).getField();
        return withField && field != null ? "Group " + ( (Group)group ).indexOf() + ": " + field.getName()
                        : "Group " + ( (Group)group ).indexOf();
    }

    /**
     * Returns the text of a title.
     * @param title the title or null
     * @return the text or null
     */
    public static String getTitle( ChartTitle title )
    {
        return title == null ? null : title.getTitle();
    }

    /**
     * Makes a title an automatic title with a text.
     * @param title the title
     * @param text the text
     */
    public static void setAutoTitle( ChartTitle title, String text )
    {
        title.setShowAutoTitle( true );
        title.setTitle( text );
    }

    /**
     * Returns the default colors of charts.
     * @return the colors
     */
    public static Paint[] getDefaultColorSequence()
    {
        return new Color[] { new Color( 0x4572A7 ), new Color( 0xAA4643 ), new Color( 0x89A54E ), new Color( 0x80699B ),
            new Color( 0x3D96AE ), new Color( 0xDB843D ), new Color( 0x92A8CD ), new Color( 0xA47D7C ) };
    }

    /**
     * Returns black, white and gray colors.
     * @return the colors
     */
    public static Paint[] getDefaultBlackAndWhiteColorSequence()
    {
        return gradient( Color.BLACK, Color.WHITE );
    }

    /**
     * Returns a gradient of blue colors.
     * @return the colors
     */
    public static Paint[] getDefaultBlueGradientColorSequence()
    {
        return gradient( new Color( 0x08306B ), new Color( 0xC6DBEF ) );
    }

    /**
     * Returns a gradient of red and yellow colors.
     * @return the colors
     */
    public static Paint[] getDefaultFireGradientColorSequence()
    {
        return gradient( new Color( 0x800000 ), new Color( 0xFFE600 ) );
    }

    /**
     * Returns the colors of charts of older versions: the basic colors.
     * @return the colors
     */
    public static Paint[] getOldChartColorSequence()
    {
        return new Color[] { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.ORANGE, Color.PINK };
    }

    private static Color[] gradient( Color from, Color to )
    {
        Color[] colors = new Color[8];
        for( int i = 0; i < colors.length; i++ )
        {
            float f = i / (float)( colors.length - 1 );
            colors[i] = new Color( Math.round( from.getRed() + f * ( to.getRed() - from.getRed() ) ),
                                   Math.round( from.getGreen() + f * ( to.getGreen() - from.getGreen() ) ),
                                   Math.round( from.getBlue() + f * ( to.getBlue() - from.getBlue() ) ) );
        }
        return colors;
    }
}
