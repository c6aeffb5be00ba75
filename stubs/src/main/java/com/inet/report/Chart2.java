/*
 * Stand-in for the report engine's chart element: keeps its plot, titles, legend and orientation; draws nothing.
 */
package com.inet.report;

import java.awt.Font;

import com.inet.report.chart.ChartTitle;
import com.inet.report.chart.Legend;
import com.inet.report.chart.plot.BarPlot;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.PieStyle;

/**
 * A chart element.
 */
public class Chart2 extends Element
{
    /** The default of the header title. */
    public static final ChartTitle DEFAULT_HEADER_TITLE = new ChartTitle( new Font( Font.SANS_SERIF, Font.BOLD, 14 ), 0 );

    /** The default of the sub title. */
    public static final ChartTitle DEFAULT_SUBTITLE_TITLE = new ChartTitle( new Font( Font.SANS_SERIF, Font.PLAIN, 12 ), 0 );

    /** The default of the foot note. */
    public static final ChartTitle DEFAULT_FOOTNOTE_TITLE = new ChartTitle( new Font( Font.SANS_SERIF, Font.ITALIC, 10 ), 0 );

    private ChartPlot plot;

    private ChartTitle headerTitle = title( DEFAULT_HEADER_TITLE );

    private ChartTitle subtitle = title( DEFAULT_SUBTITLE_TITLE );

    private ChartTitle footnote = title( DEFAULT_FOOTNOTE_TITLE );

    private final Legend legend = new Legend();

    private String plotOrientation = "PlotOrientation.VERTICAL";

    /**
     * Creates a chart with a plot for a bar or pie style.
     * @param style the style of the chart
     */
    Chart2( ChartStyle style )
    {
        super( 42 );
        if( style instanceof BarStyle )
        {
            plot = new BarPlot( (BarStyle)style );
        }
        else if( style instanceof PieStyle )
        {
            plot = new PiePlot( style );
        }
    }

    /**
     * Creates a title with the font and color of a default title, whose text is made automatically.
     * @param defaultTitle the default title
     * @return the new title
     */
    private static ChartTitle title( ChartTitle defaultTitle )
    {
        ChartTitle title = new ChartTitle( defaultTitle.getFont(), defaultTitle.getColor() );
        title.setShowAutoTitle( true );
        return title;
    }

    /**
     * Returns the plot.
     * @return the plot
     */
    public ChartPlot getPlot()
    {
        return plot;
    }

    /**
     * Sets the plot.
     * @param plot the plot
     */
    public void setPlot( ChartPlot plot )
    {
        this.plot = plot;
    }

    /**
     * Returns the header title.
     * @return the title or null
     */
    public ChartTitle getHeaderTitle()
    {
        return headerTitle;
    }

    /**
     * Sets the header title.
     * @param headerTitle the title or null
     */
    public void setHeaderTitle( ChartTitle headerTitle )
    {
        this.headerTitle = headerTitle;
    }

    /**
     * Returns the sub title.
     * @return the title or null
     */
    public ChartTitle getSubtitle()
    {
        return subtitle;
    }

    /**
     * Sets the sub title.
     * @param subtitle the title or null
     */
    public void setSubtitle( ChartTitle subtitle )
    {
        this.subtitle = subtitle;
    }

    /**
     * Returns the foot note.
     * @return the title or null
     */
    public ChartTitle getFootnote()
    {
        return footnote;
    }

    /**
     * Sets the foot note.
     * @param footnote the title or null
     */
    public void setFootnote( ChartTitle footnote )
    {
        this.footnote = footnote;
    }

    /**
     * Returns the legend.
     * @return the legend
     */
    public Legend getLegend()
    {
        return legend;
    }

    /**
     * Returns the orientation of the plot.
     * @return "PlotOrientation.VERTICAL" or "PlotOrientation.HORIZONTAL"
     */
    public String getPlotOrientation()
    {
        return plotOrientation;
    }

    /**
     * Sets the orientation of the plot.
     * @param plotOrientation "PlotOrientation.VERTICAL" or "PlotOrientation.HORIZONTAL"
     */
    public void setPlotOrientation( String plotOrientation )
    {
        this.plotOrientation = plotOrientation;
    }

    /**
     * Registers the chart as holder of the fields it shows. The stand-in tracks only the field of the element.
     */
    public void setReferences()
    {
        setField( getField() );
    }

    /**
     * Removes the chart as holder of the fields it shows.
     */
    public void resetReferences()
    {
        if( getField() != null )
        {
            getField().removeReferenceHolder( this );
        }
    }
}
