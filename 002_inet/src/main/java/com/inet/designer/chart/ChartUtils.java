package com.inet.designer.chart;

import com.inet.report.Chart2;
import com.inet.report.DatabaseField;
import com.inet.report.Field;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.ForEachRecordDataset;
import com.inet.report.chart.dataset.GanttDataset;
import com.inet.report.chart.dataset.GanttForEachRecordDataset;
import com.inet.report.chart.dataset.GanttOneGroupDataset;
import com.inet.report.chart.dataset.GanttTwoGroupsDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.StockDataset;
import com.inet.report.chart.dataset.StockForAllRecordsDataset;
import com.inet.report.chart.dataset.StockForEachRecordDataset;
import com.inet.report.chart.dataset.StockOneGroupDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.dataset.XYDataset;
import com.inet.report.chart.dataset.XYForAllRecordsDataset;
import com.inet.report.chart.dataset.XYForEachRecordDataset;
import com.inet.report.chart.dataset.XYOneGroupDataset;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.CombinedPlot;
import com.inet.report.chart.plot.ContinuousAreaStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.ContinuousStyle;
import com.inet.report.chart.plot.GanttPlot;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.StandardPlot;
import com.inet.report.chart.plot.StockPlot;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYPlot;
import com.inet.report.chart.plot.XYStyle;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.util.DesignerUtils;

/**
 * Utilities for charts
 */
public class ChartUtils
{
    /**
     * Test if group related GUI elements should be displayed.
     * 
     * @param choice the choice of chart style
     * @return true if showing grouping GUI is advisable, false if it would be
     *         misleading/confusing/disturbing
     */
    public static boolean supportsGrouping( ChartStyleChoice choice )
    {
        // Grouping controls are offered only for the category and continuous families, so pie,
        // stock, gantt and other styles hide them.
        ChartStyle style = choice.getStyle();
        return isCategoryStyle( style ) || isContinuousStyle( style );
    }

    /**
     * Test if the style is a category style.
     * 
     * @param style the style to test
     * @return true if this style is a category style
     * @see BarStyle
     * @see AreaStyle
     * @see LineStyle
     */
    public static boolean isCategoryStyle( ChartStyle style )
    {
        // the categorial styles
        if( style.equals( BarStyle.BAR2D ) || style.equals( BarStyle.BAR2D_PERCENT ) ||
            style.equals( BarStyle.BAR2D_STACKED ) || style.equals( BarStyle.BAR2D_BOXED ) )
        {
            return true;
        }
        // Every LineStyle counts as a category style, while only the listed 2D bar and area
        // variants do.
        if( style instanceof LineStyle )
        {
            return true;
        }
        if( style.equals( AreaStyle.AREA2D_PERCENT ) || style.equals( AreaStyle.AREA2D_STACKED ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Test if style belongs to the continuous series.
     * 
     * @param style the style to test
     * @return true if style belongs to the continuous series
     */
    public static boolean isContinuousStyle( ChartStyle style )
    {
        // XY styles count as continuous here even though they are not ContinuousStyle instances.
        return style instanceof ContinuousStyle || style instanceof XYStyle;
    }

    /**
     * Converts a style to another style of the other category (continues/category).
     * 
     * @param style the style to convert
     * @param other the other style used as destination category
     * @return the converted style, or the given style if no conversion applies
     */
    public static ChartStyle convertStyle( ChartStyle style, ChartStyle other )
    {
        // Conversion only happens across families; a pair from the same family, or a style with no
        // listed counterpart, falls through and is returned unchanged.
        if( ChartUtils.isContinuousStyle( style ) && ChartUtils.isCategoryStyle( other ) )
        {
            if( style instanceof ContinuousAreaStyle )
            {
                // Area always maps to the stacked 2D area style, because the plain 2D area style
                // is not one of the category styles.
                return AreaStyle.AREA2D_STACKED;
            }
            if( style instanceof ContinuousBarStyle )
            {
                return BarStyle.BAR2D;
            }
            if( style instanceof ContinuousLineStyle )
            {
                return LineStyle.LINE;
            }
        }
        else if( ChartUtils.isCategoryStyle( style ) && ChartUtils.isContinuousStyle( other ) )
        {
            // An XYStyle passes isContinuousStyle without being a ContinuousStyle; its axis is
            // numeric, so it selects the number flavour.
            boolean number = !( other instanceof ContinuousStyle ) || ( (ContinuousStyle)other ).isNumber();
            // The number or date flavour of the result follows the destination style, not the
            // source style.
            if( style instanceof AreaStyle )
            {
                return number ? ContinuousAreaStyle.AREA_NUMBER : ContinuousAreaStyle.AREA_DATE;
            }
            if( style instanceof BarStyle )
            {
                return number ? ContinuousBarStyle.BAR_NUMBER : ContinuousBarStyle.BAR_DATE;
            }
            if( style instanceof LineStyle )
            {
                return number ? ContinuousLineStyle.LINE_NUMBER : ContinuousLineStyle.LINE_DATE;
            }
        }
        return style;
    }

    /**
     * Gets the Chart2 plot axis. The customized axis will be returned or 'null' if no axis
     * exists
     * 
     * @param chart the chart
     * @param axis the axis to get: 0 category axis, 1 series axis, 2 data axis
     * @param chartPosition the position of the plot in a combined chart
     * @return the plot axis or 'null'
     */
    public static BaseAxis getPlotAxis( Chart2 chart, int axis, int chartPosition )
    {
        AbstractPlot plot = null;
        // get 'AbstractPlot' instance
        if( chart.getPlot() instanceof AbstractPlot )
        {
            plot = (AbstractPlot)chart.getPlot();
        }
        else if( chart.getPlot() instanceof CombinedPlot )
        {
            CombinedPlot combined = (CombinedPlot)chart.getPlot();
            // A position at or beyond the number of subplots leaves plot null, so the method
            // returns null instead of throwing.
            if( combined.size() > chartPosition )
            {
                plot = combined.getPlot( chartPosition );
            }
        }

        if( plot != null )
        {
            // GanttPlot is tested before StandardPlot, so if it is also a StandardPlot, the Gantt
            // branch decides and its series axis stays null.
            if( plot instanceof GanttPlot )
            {
                switch( axis )
                {
                    case 0:
                        return ( (GanttPlot)plot ).getCategoryAxis();
                    case 2:
                        return ( (GanttPlot)plot ).getDataAxis();
                    case 1:
                        return null;
                }
            }
            else if( plot instanceof StandardPlot )
            {
                switch( axis )
                {
                    case 0:
                        return ( (StandardPlot)plot ).getCategoryAxis();
                    case 2:
                        return ( (StandardPlot)plot ).getDataAxis();
                    case 1:
                        // Only 3D standard plots have a series axis; 2D ones fall through to
                        // default and yield null.
                        if( plot instanceof Chart3DPlot )
                        {
                            return ( (Chart3DPlot)plot ).getSeriesAxis();
                        }
                    default:
                        return null;
                }
            }
            else if( plot instanceof PiePlot )
            {
                // Pie plots have no axes, so every axis index gives null.
                return null;
            }
            else if( plot instanceof StockPlot )
            {
                switch( axis )
                {
                    case 0:
                        return ( (StockPlot)plot ).getCategoryAxis();
                    case 2:
                        return ( (StockPlot)plot ).getDataAxis();
                    case 1:
                        return null;
                }
            }
            else if( plot instanceof XYPlot )
            {
                switch( axis )
                {
                    case 0:
                        return ( (XYPlot)plot ).getCategoryAxis();
                    case 2:
                        return ( (XYPlot)plot ).getDataAxis();
                    case 1:
                        return null;
                }
            }
        }
        // Reached for unknown axis indices, unknown plot types and missing plots alike.
        return null;
    }

    /**
     * Gets the chart plot at the given position. This method main aim is handling
     * 'CombinedPlot' instances and return the desired chart. It will return the selected
     * chart or 'null'
     * 
     * @param chart the chart
     * @param position the position to get
     * @return the plot or 'null'
     */
    public static AbstractPlot getPlotAt( Chart2 chart, int position )
    {
        AbstractPlot plot = null;
        if( chart.getPlot() instanceof AbstractPlot )
        {
            plot = (AbstractPlot)chart.getPlot();
        }
        else if( ( chart.getPlot() instanceof CombinedPlot ) )
        {
            CombinedPlot combined = (CombinedPlot)chart.getPlot();

            // A position out of range gives null; a single non-combined plot is returned for any
            // position.
            if( combined.size() > position )
            {
                plot = combined.getPlot( position );
            }
        }
        return plot;
    }

    /**
     * Creates and populates a BaseDataset object.
     * 
     * @param dataModel The data model to create the BaseDataset.
     * @param chart The chart of the dataset.
     * @return The created BaseDataset.
     * @throws IllegalArgumentException Thrown if the data model has wrong values.
     */
    public static BaseDataset createDataset( DataModel dataModel, Chart2 chart )
    {
        // Dataset type codes are 0 standard, 1 and 2 stock, 3 and 4 XY, and 5 gantt; group codes
        // are 0 one group, 1 two groups, 2 all records and 3 each record.
        switch( dataModel.getDataType() )
        {
            case 0: // standard
                switch( dataModel.getRecordType() )
                {
                    case 0:
                        return new OneGroupDataset( chart );
                    case 1:
                        return new TwoGroupsDataset( chart );
                    case 2:
                        return new ForAllRecordsDataset( chart );
                    case 3:
                        return new ForEachRecordDataset( chart );
                }
                // Each family accepts only some group codes; for example stock and XY reject 1 and
                // gantt rejects 2, all with IllegalArgumentException.
                throw new IllegalArgumentException();

            case 1: // stock high low
            case 2: // stock high low open close
                switch( dataModel.getRecordType() )
                {
                    case 0:
                        return new StockOneGroupDataset( chart );
                    case 2:
                        return new StockForAllRecordsDataset( chart );
                    case 3:
                        return new StockForEachRecordDataset( chart );
                }
                throw new IllegalArgumentException();

            case 3: // xy scatter
            case 4: // xy bubble
                switch( dataModel.getRecordType() )
                {
                    case 0:
                        return new XYOneGroupDataset( chart );
                    case 2:
                        return new XYForAllRecordsDataset( chart );
                    case 3:
                        return new XYForEachRecordDataset( chart );
                }
                throw new IllegalArgumentException();

            case 5: // gantt
                switch( dataModel.getRecordType() )
                {
                    case 0:
                        return new GanttOneGroupDataset( chart );
                    case 1:
                        return new GanttTwoGroupsDataset( chart );
                    case 3:
                        return new GanttForEachRecordDataset( chart );
                }
                throw new IllegalArgumentException();
        }

        throw new IllegalArgumentException( "Wrong dataset type" );
    }

    /**
     * Creates a DataModel for the specified dataset and style.
     * 
     * @param dataset The base dataset to create the datamodel.
     * @param style The style to check type.
     * @return The data model.
     */
    public static DataModel createDataModel( BaseDataset dataset, ChartStyle style )
    {
        // This is the inverse of createDataset; unmatched datasets fall back to type 0 and group
        // 0.
        int type = 0;
        int group = 0;
        if( dataset instanceof StandardDataset )
        {
            type = 0;
            if( dataset instanceof TwoGroupsDataset )
            {
                group = 1;
            }
            else if( dataset instanceof OneGroupDataset )
            {
                group = 0;
            }
            else if( dataset instanceof ForEachRecordDataset )
            {
                group = 3;
            }
            else if( dataset instanceof ForAllRecordsDataset )
            {
                group = 2;
            }
        }
        else if( dataset instanceof GanttDataset )
        {
            type = 5;
            if( dataset instanceof GanttTwoGroupsDataset )
            {
                group = 1;
            }
            else if( dataset instanceof GanttOneGroupDataset )
            {
                group = 0;
            }
            else if( dataset instanceof GanttForEachRecordDataset )
            {
                group = 3;
            }
        }
        else if( dataset instanceof StockDataset )
        {
            // Stock and XY datasets take their type from the style, because two styles share one
            // dataset class; any other style keeps type 0.
            if( style.equals( StockStyle.STOCK_HIGH_LOW ) )
            {
                type = 1;
            }
            else if( style.equals( StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE ) )
            {
                type = 2;
            }
            if( dataset instanceof StockOneGroupDataset )
            {
                group = 0;
            }
            else if( dataset instanceof StockForEachRecordDataset )
            {
                group = 3;
            }
            else if( dataset instanceof StockForAllRecordsDataset )
            {
                group = 2;
            }
        }
        else if( dataset instanceof XYDataset )
        {
            if( style.equals( XYStyle.SCATTER ) )
            {
                type = 3;
            }
            else if( style.equals( XYStyle.BUBBLE ) )
            {
                type = 4;
            }
            if( dataset instanceof XYOneGroupDataset )
            {
                group = 0;
            }
            else if( dataset instanceof XYForEachRecordDataset )
            {
                group = 3;
            }
            else if( dataset instanceof XYForAllRecordsDataset )
            {
                group = 2;
            }
        }
        return new DataModel( type, group );
    }

    /**
     * Creates a unique name based on candidate 'name' relative to a set.
     * 
     * @param name the intended name
     * @param delimeter delimeter used to seperate name from number
     * @param names the set of names
     * @return the unique name
     */
    public static String makeUniqueName( String name, String delimeter, String... names )
    {
        // early quit
        boolean nameExists = false;

        // When the name is not taken it is returned as is, even if it already ends in a number.
        for( int i = 0; i < names.length; i++ )
        {
            if( name.equals( names[i] ) )
            {
                nameExists = true;
                break;
            }
        }

        if( !nameExists )
        {
            return name;
        }

        int delimeterLength = delimeter.length();
        // The base drops a numeric suffix, so "Chart_2" and "Chart" both grow from "Chart".
        String base = stripNumericSuffix( name, delimeter );
        int largestNumber = 0;

        for( int i = 0; i < names.length; i++ )
        {
            String other = names[i];
            // The length check requires at least one character after "base+delimiter" before it is
            // parsed.
            if( other.length() > base.length() + delimeterLength && other.startsWith( base + delimeter ) )
            {
                try
                {
                    int otherNumber = Integer.parseInt( other.substring( base.length() + delimeterLength ) );
                    largestNumber = Math.max( largestNumber, otherNumber );
                }
                catch( NumberFormatException e )
                {
                    // name doesn't conform to expectation
                }
            }
        }

        // The result is one above the largest existing suffix, not the first gap; for example with
        // "A", "A_1" and "A_5" and delimiter "_", the result is "A_6".
        largestNumber++;

        return base + delimeter + largestNumber;
    }

    /**
     * Strips a numeric suffix out of the name, leaving the base.
     * 
     * @param name the name to strip
     * @param delimeter the delimeter between base and other
     * @return name without numeric suffix, which may be argument name itself (if there is
     *         no suffix)
     */
    private static String stripNumericSuffix( String name, String delimeter )
    {
        // An index of 0 is rejected so that a name that starts with the delimiter keeps its full
        // text as the base.
        int delimeterLength = delimeter.length();
        // extract number to make a unique name
        int index = name.lastIndexOf( delimeter );

        // no index, no extraction and middle is out of range
        if( index <= 0 || index > name.length() - delimeterLength )
        {
            return name;
        }

        // the part after the delimeter
        String num = name.substring( index + delimeterLength );
        // A trailing delimiter with nothing after it is stripped, so "A_" gives the base "A".
        if( num.length() == 0 )
        {
            return name.substring( 0, index );
        }

        try
        {
            // Integer.parseInt accepts a sign, so "A_-3" also strips to "A", and a suffix too
            // large for an int is kept.
            Integer.parseInt( num );
            return name.substring( 0, index );
        }
        catch( NumberFormatException nfe )
        {
            return name;
        }
    }

    /**
     * Checks if the style is not one of the normal line styles.
     * 
     * @param style The style of the chart.
     * @return false if the style is a normal line style, true otherwise.
     */
    public static boolean isNotLineStyle( ChartStyle style )
    {
        // Only the plain, stacked and percent line styles count as line styles here; other
        // LineStyle constants return true.
        if( ( style instanceof LineStyle ) && ( style.equals( LineStyle.LINE ) || style.equals( LineStyle.LINE_STACKED ) || style.equals( LineStyle.LINE_PERCENT ) ) )
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the label of a field.
     * 
     * @param field The field to get the label.
     * @return The label.
     */
    public static String getFieldLabel( Field field )
    {
        // Null fields, or fields with no reference name, give an empty string, never null.
        String label = null;
        if( field != null && field.getRefName() != null )
        {
            // database field
            if( field.getType() == 14 )
            {
                // Type 14 is treated as a database field, and the cast relies on that.
                label = ( (DatabaseField)field ).getColumnLabel();
            }
            else
            {
                label = DesignerUtils.getFieldDisplayName( field );
            }
        }
        // A blank label is normalised to "".
        return label != null && label.trim().length() != 0 ? label : "";
    }
}
