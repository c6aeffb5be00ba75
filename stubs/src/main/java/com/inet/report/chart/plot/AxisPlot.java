// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.BaseAxis;

/**
 * A plot with a category axis and a data axis.
 */
public abstract class AxisPlot extends AbstractPlot
{
    private final BaseAxis categoryAxis;

    private final BaseAxis dataAxis;

    /**
     * Creates a plot.
     * @param style the style
     * @param categoryAxis the category axis
     * @param dataAxis the data axis
     */
    protected AxisPlot( ChartStyle style, BaseAxis categoryAxis, BaseAxis dataAxis )
    {
        super( style );
        this.categoryAxis = categoryAxis;
        this.dataAxis = dataAxis;
    }

    /**
     * Returns the category axis.
     * @return the axis
     */
    public BaseAxis getCategoryAxis()
    {
        return categoryAxis;
    }

    /**
     * Returns the data (value) axis.
     * @return the axis
     */
    public BaseAxis getDataAxis()
    {
        return dataAxis;
    }
}
