// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.BaseAxis;

/**
 * A plot that draws lines or areas.
 */
public abstract class AbstractLinePlot extends StandardPlot
{
    /**
     * Creates a line plot.
     * @param style the style
     * @param categoryAxis the category axis
     * @param dataAxis the data axis
     */
    protected AbstractLinePlot( ChartStyle style, BaseAxis categoryAxis, BaseAxis dataAxis )
    {
        super( style, categoryAxis, dataAxis );
    }

    private boolean drawConnectedLines = true;

    private DrawOutOfScale drawOutOfScale = DrawOutOfScale.DRAW_OUT_OF_SCALE;

    /**
     * Returns the flag to connect the points across missing values.
     * @return the flag to connect the points across missing values
     */
    public boolean isDrawConnectedLines()
    {
        return drawConnectedLines;
    }

    /**
     * Sets the flag to connect the points across missing values.
     * @param drawConnectedLines the flag to connect the points across missing values
     */
    public void setDrawConnectedLines( boolean drawConnectedLines )
    {
        this.drawConnectedLines = drawConnectedLines;
    }

    /**
     * Returns the mode for values outside the axis range.
     * @return the mode for values outside the axis range
     */
    public DrawOutOfScale getDrawOutOfScale()
    {
        return drawOutOfScale;
    }

    /**
     * Sets the mode for values outside the axis range.
     * @param drawOutOfScale the mode for values outside the axis range
     */
    public void setDrawOutOfScale( DrawOutOfScale drawOutOfScale )
    {
        this.drawOutOfScale = drawOutOfScale;
    }
}
